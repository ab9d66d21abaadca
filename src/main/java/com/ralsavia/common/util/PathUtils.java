package com.ralsavia.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 路径工具.
 */
public final class PathUtils {

	private PathUtils() {
	}

	/**
	 * 获取类所在类加载器的类路径根目录，已解码，末尾不带"/".
	 * 
	 * @param clazz 类
	 * @return 类路径根目录
	 */
	public static String getClassPath(Class<?> clazz) {
		String path = clazz.getClassLoader().getResource("").getPath();
		try {
			path = URLDecoder.decode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}
}
