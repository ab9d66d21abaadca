package com.ralsavia.common.util;

import com.ralsavia.common.exception.OX2JException;

import java.util.Map;

/**
 * 对象反射填充工具.
 */
public final class BeanRefUtils {

	private BeanRefUtils() {
	}

	/**
	 * 创建指定类的实例，并对每个键 K 调用其公共方法 setK(String) 设置值.
	 * 
	 * @param data 键值
	 * @param className 类名
	 * @return 填充后的实例
	 * @throws OX2JException 实例化或设置失败
	 */
	public static Object refBean(Map<String, String> data, String className)
			throws OX2JException {
		Object bean = InstanceUtils.newInstance(className);
		for (Map.Entry<String, String> entry : data.entrySet()) {
			try {
				bean.getClass().getMethod("set" + entry.getKey(), String.class)
						.invoke(bean, entry.getValue());
			} catch (Exception e) {
				throw new OX2JException("设置[" + className + "]属性[" + entry.getKey() + "]错误。", e);
			}
		}
		return bean;
	}
}
