/*
 * Rebuilds queue contents from an XML file in the format FileBackUtils writes, then hands them out
 * one at a time. Callers set the configuration and then call initialize. initialize picks the
 * backup file or, failing that, a snapshot file, and has fetch turn every Data record into an
 * object via BeanRefUtils. Callers then loop on next and addObject until next returns false. close
 * releases the streams, drops unread objects and deletes the file named by fileName.
 */
package com.ralsavia.common.queue.file;

import com.ralsavia.common.queue.InitQueue;
import com.ralsavia.common.util.BeanRefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * 实现类,文件方式
 * 
 */
public class FileInitQueueImpl implements InitQueue {

	private FileInputStream fin = null;
	private InputStreamReader isr = null;
	private Map<String, String> config = null;
	private KXmlParser parser = null;
	private Vector<Object> rs = null;
	/**
	 * Holds the object taken by the last successful next call; addObject keeps returning it until
	 * next moves on.
	 */
	private Object cur = null;

	private static final Logger LOGGER = Logger.getLogger(FileInitQueueImpl.class);

	/**
	 * 方法, 获得当前移动光标的目标（实）对象
	 */
	public Object addObject() {
		return cur;
	}

	private void fetch() throws Exception {
		LOGGER.info(new StringBuilder("开始初始化队列历史数据:[")
			.append(config.get("id")).append("]").toString());
		rs = new Vector<Object>();
		Map<String, String> data = new HashMap<String, String>();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& "Data".compareTo(parser.getName()) == 0) {
				// A fresh map per Data record keeps the keys of one record from carrying into the
				// next.
				data = new HashMap<String, String>();
			}
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& "Data".compareTo(parser.getName()) == 0) {
				// The class name under the config key object decides what type each map is turned
				// into.
				rs.add(BeanRefUtils.refBean(data, config.get("object")));
			} else if (parser.getEventType() == XmlPullParser.START_TAG
					&& "Item".compareTo(parser.getName()) == 0) {
				// The first attribute is the key written by FileBackUtils; nextText leaves the
				// parser on the Item end tag, so the loop goes on after it.
				data.put(parser.getAttributeValue(0), parser.nextText());// 直接获取文本值
			}
		}
		LOGGER.info(new StringBuilder("初始化队列历史数据:[")
			.append(config.get("id")).append("]完毕").toString());
	}

	/**
	 * 方法, 光标进行下一个元组定位
	 */
	public boolean next() {
		// Before initialize has parsed a file, or when no file was found, rs is null and the queue
		// reads as empty.
		if (rs == null || rs.size() == 0) {
			return false;
		} else {
			// Taking index 0 each time hands objects out in file order.
			cur = rs.get(0);
			rs.remove(0);
			return true;
		}
	}

	/**
	 * 方法，设置当前资源的配置对象，主要是队列初始化类使用
	 */
	public void setConfiguration(Map<String, String> config) {
		this.config = config;
	}

	/**
	 * 方法, 执行必要的关闭操作
	 */
	public void close() {
		if (fin != null) {
			try {
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (isr != null) {
			try {
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (rs != null) {
			rs.clear();
			rs = null;
		}
		// Only the file named by fileName is removed; a snapshot file chosen in initialize stays
		// on disk.
		File file= new File(config.get("fileName"));
		if (file.exists()) {
			try {
				FileUtils.forceDelete(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 方法, 执行必要的初始化操作
	 */
	public void initialize() throws Exception {
		File file = new File(config.get("fileName"));
		if (!file.exists()) {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			LOGGER.info(new StringBuilder("不存在队列历史数据文件:[")
				.append(config.get("id")).append("]，查找快照文件。").toString());
			File dir = file.getParentFile();
			// The prefix is the name before its last dot, so data.xml gives data, which also
			// matches data.xml_2.snapshot; a name with no dot makes substring throw.
			final String fixName = file.getName().substring(0, file.getName().lastIndexOf("."));
			File[] files = dir.listFiles(
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if (name.endsWith(".snapshot") && name.startsWith(fixName)) {
							return true;
						}
						return false;
					}
				});
			if (files == null || files.length == 0) {
				LOGGER.info(new StringBuilder("队列：[")
					.append(config.get("id")).append("]查找快照文件").toString());
				// Nothing is parsed here, so next returns false from the start.
				return;
			}
			// With N matching snapshots, the first guess is fileName_N.snapshot, so three files
			// give data.xml_3.snapshot; if that file is absent, the last entry of the unsorted
			// listing is used.
			file = new File(new StringBuilder(config.get("fileName"))
				.append("_").append(files.length).append(".snapshot").toString());//推断查找
			if (!file.exists()) {
				file = files[files.length - 1];
			}
			LOGGER.info(new StringBuilder("队列：[")
				.append(config.get("id")).append("]，选取快照文件[")
				.append(file.getAbsolutePath()).append("].").toString());
		}
		this.fin = new FileInputStream(file);
		// The reader decodes as UTF-8, matching how FileBackUtils encodes record text.
		this.isr = new InputStreamReader(fin, StandardCharsets.UTF_8);
		this.parser = new KXmlParser();
		this.parser.setInput(isr);
		fetch();
	}

}
