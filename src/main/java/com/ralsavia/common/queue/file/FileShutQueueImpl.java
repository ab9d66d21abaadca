/*
 * On shutdown, writes whatever the queue still holds to the configured fileName; back2File clears
 * the list only after the file is complete.
 */
package com.ralsavia.common.queue.file;

import com.ralsavia.common.queue.ShutQueue;

import java.util.Map;
import java.util.Vector;

/**
 * 类，消息队列结束时的基于文件方式的实现
 */
public class FileShutQueueImpl extends FileBackUtils implements ShutQueue {

	public FileShutQueueImpl() {
		super();
	}

	/**
	 * 方法,执行关闭工作
	 */
	public void shutQueue(Vector<Object> list, Map<String, String> config)
			throws Exception {
		super.back2File(list, config.get("fileName"));
	}

}
