/*
 * Resolves a class loader's class-path root to a file-system path; the tests write their conf
 * files under it.
 */
package com.ralsavia.common.util;

import java.io.File;
import java.net.URISyntaxException;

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
		try {
			// Going through toURI and File turns URL escapes such as %20 back into plain
			// characters.
			return new File(clazz.getClassLoader().getResource("").toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
