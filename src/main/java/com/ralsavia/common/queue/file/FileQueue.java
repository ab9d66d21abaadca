/*
 * Adds file-backed startup, shutdown and periodic snapshots to AbstractQueue. The configuration
 * map names the InitQueue and ShutQueue classes that initialize and shut build and hand to the
 * base class. It also gives the file name shared by the backup and snapshot files. The expected
 * order is setConfiguration, optionally startFileSnapshot, initialize, then shut, and snapshot
 * gives the snapshot thread a copy of the list.
 */
package com.ralsavia.common.queue.file;

import com.ralsavia.common.exception.OX2JException;
import com.ralsavia.common.queue.AbstractQueue;
import com.ralsavia.common.queue.InitQueue;
import com.ralsavia.common.queue.QueueException;
import com.ralsavia.common.queue.ShutQueue;
import com.ralsavia.common.util.InstanceUtils;

import java.util.Map;
import java.util.Vector;

/**
 * 抽象类,默认用XML格式实现，可由子类扩展
 * 
 */
public abstract class FileQueue extends AbstractQueue {

	private Map<String, String> config = null; // 队列通用配置属性
	private InitQueue initQueue = null; // 队列初始的初始化策略
	private ShutQueue shutQueue = null; // 队列关闭时的处理策略
	private FileSnapshot fileSnapshot = null; // 队列快照实施者

	public FileQueue(String name) {
		super.setName(name);
	}

	public FileQueue() {
	}

	@Override
	public Map<String, String> getConfiguration() {
		return config;
	}

	public String getType() {
		return Constants.QUEUE_TYPE_FILE;// 文件缓存队列
	}

	/**
	 * 方法, 设置队列通用配置属性
	 * @param config 配置属性
	 */
	public void setConfiguration(Map<String, String> config) {
		this.config = config;
	}

	/**
	 * 方法, 当队列初始化时, 确保有关资源的有效性
	 */
	@Override
	public synchronized void initialize() throws QueueException {
		if (config == null) {
			throw new QueueException(new StringBuilder("队列属性配置为空,队列名称：[")
				.append(getName()).append("]，状态：[").append(status).append("].").toString());
		}
		try {
			// Both strategy classes are built from class names in the config; a construction
			// failure is rethrown as QueueException before the base class is called.
			initQueue = (InitQueue) InstanceUtils
					.newInstance(config.get("initQueue"));
			initQueue.setConfiguration(config);// 向初始化策略类传递配置属性信息
			shutQueue = (ShutQueue) InstanceUtils
					.newInstance(config.get("shutQueue"));
		} catch (OX2JException e) {
			throw new QueueException(e);
		}
		super.initialize(initQueue);// 指定的初初始化处理该队列的初始化操作.
		// The snapshot thread is started only here, so startFileSnapshot has to run before
		// initialize for snapshots to be taken.
		if (fileSnapshot != null) {
			fileSnapshot.start();
		}
	}

	/**
	 * 方法, 当队列关闭时, 确保有关资源的 释放
	 */
	@Override
	public synchronized void shut() throws QueueException {
		// The shut strategy runs first and the snapshot thread is told to stop afterwards.
		super.shut(shutQueue);
		stopFileSnapshot();
	}

	/**
	 * 方法,启动队列的快照机制.如果需要也可以进行运行时启动
	 * 
	 * @param snapshotTime
	 *            每次快照的间隔时间
	 * @param maxBack
	 *            快照保留个数
	 */
	public void startFileSnapshot(long snapshotTime, int maxBack)
			throws QueueException {
		if (config == null) {
			throw new QueueException(new StringBuilder("队列属性配置为空,队列名称：[")
				.append(getName()).append("]，状态：[").append(status).append("].").toString());
		}
		// The thread is created but not started here, and the same fileName names both the backup
		// and its snapshots.
		fileSnapshot = new FileSnapshot(this, config
				.get("fileName"), snapshotTime, maxBack);
	}

	/**
	 * 方法,停止快照机制运行
	 */
	public void stopFileSnapshot() {
		if (fileSnapshot != null) {
			fileSnapshot.stopFileSnapshot();
		}
	}

	/**
	 * 方法, 返回一份队列当前对象列表的拷贝
	 */
	public synchronized Vector<Object> snapshot() {
		// The copy is made while this queue's lock is held, so the snapshot thread writes a fixed
		// list while the queue keeps changing; the elements themselves are shared.
		Vector<Object> temp = new Vector<Object>();// 快照拷贝
		temp.addAll(list);// 浅拷贝
		return temp;
	}

}
