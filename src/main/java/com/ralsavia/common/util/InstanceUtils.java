package com.ralsavia.common.util;

import com.ralsavia.common.exception.OX2JException;

/**
 * 实例工具.
 */
public final class InstanceUtils {

	private InstanceUtils() {
	}

	/**
	 * 按类名以无参构造器创建实例.
	 * 
	 * @param className 类名
	 * @return 实例
	 * @throws OX2JException 类不存在或实例化失败
	 */
	public static Object newInstance(String className) throws OX2JException {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new OX2JException("实例化[" + className + "]错误。", e);
		}
	}
}
