/*
 * Serializes a vector of objects to an XML file and empties the vector once writing succeeds.
 * back2File takes the field list from the first element with getFields. It then turns each element
 * into one Data element through getXmlStr, which calls that element's matching no-argument methods
 * by reflection and escapes each result with escapeXml. A failed write removes the partial file
 * and rethrows.
 */
package com.ralsavia.common.queue.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * 类,进行队列备份到文件
 * 
 */
public class FileBackUtils {

	/**
	 * The header and root tags are written as raw bytes before and after the per-element records.
	 */
	private final byte[] XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			.getBytes();
	private final byte[] XML_DATAS_START = "<Datas>".getBytes();
	private final byte[] XML_DATAS_END = "</Datas>".getBytes();

	/**
	 * 类,队列备份到文件
	 */
	public void back2File(Vector<Object> list, String fileName) throws Exception {
		// Null or empty input returns before the file is opened, so no file is created or
		// overwritten.
		if (list == null || list.size() == 0) {
			return;
		}
		// Every later element is read with these method names; an element that lacks one makes
		// getMethod throw, and the file is then deleted.
		List<String[]> fields = getFields(list.get(0));
		File file = new File(fileName);
		FileOutputStream fout = null;
		BufferedOutputStream bout = null;
		boolean flag = true;
		try {
			fout = new FileOutputStream(file);
			bout = new BufferedOutputStream(fout);
			bout.write(XML_HEAD);
			bout.write(XML_DATAS_START);
			// The caller's vector is emptied only once the whole file is written, so on failure
			// every element stays in it.
			for (Object obj : list) {
				bout.write(getXmlStr(fields, obj).getBytes(StandardCharsets.UTF_8));
				bout.flush();
			}
			bout.write(XML_DATAS_END);// 写入缓存数据的结束标签
			bout.flush();
			list.clear();// 移除已写对象
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			throw e;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
				}
			}
			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
				}
			}
			// flag is false only when the catch block ran, so a completed file is kept.
			if (!flag && file.exists()) {
				FileUtils.forceDelete(file);
			}
		}
	}

	/**
	 * 方法,返回对象转为xml格式化的字符串
	 */
	@SuppressWarnings("unchecked")
	private String getXmlStr(List<String[]> fields, Object obj) throws Exception {
		StringBuffer xmlStr = new StringBuffer("<Data>");
		String[] prop;
		Method method;
		for (Iterator<String[]> it = fields.iterator(); it.hasNext(); ) {
			prop = it.next();
			method = obj.getClass().getMethod(prop[0]);
			// A method named outName gives the key "Name", and that key is the attribute read back
			// when the file is loaded.
			xmlStr.append("<Item key=\"").append(prop[1]).append("\">");
			// A null return is written as the text null, and a value such as a<b is written as
			// a&lt;b.
			xmlStr.append(escapeXml(String.valueOf(method.invoke(obj))));
			xmlStr.append("</Item>");
		}
		xmlStr.append("</Data>");
		return xmlStr.toString();
	}

	/**
	 * 方法,转义xml文本中的特殊字符
	 */
	private static String escapeXml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 方法,获取对象所有out开头的方法
	 */
	@SuppressWarnings("unchecked")
	private List<String[]> getFields(Object obj) {
		// Each pair holds the public method name and that name without its out prefix; the order
		// follows getMethods, whose order is not fixed.
		List<String[]> list = new ArrayList<String[]>();
		Method[] methods = obj.getClass().getMethods();
		for (Method m : methods) {
			if (m.getName().startsWith("out")) {
				String[] prop = new String[] {
					m.getName(),
					m.getName().substring(3)
				};
				list.add(prop);
			}
		}
		return list;
	}

}
