package com.ralsavia.common.util;

/**
 * 通用校验工具.
 */
public final class GenericValidator {

	private GenericValidator() {
	}

	/**
	 * 校验文本是否为整数.
	 * 
	 * @param value 文本
	 * @return 是 int 时返回 true
	 */
	public static boolean verifyInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
