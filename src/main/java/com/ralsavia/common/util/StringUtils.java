package com.ralsavia.common.util;

/**
 * 字符串工具.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * 判断字符串是否为空.
	 * 
	 * @param str 字符串
	 * @return null 或 "" 时返回 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
