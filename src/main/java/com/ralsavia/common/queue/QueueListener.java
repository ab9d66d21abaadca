package com.ralsavia.common.queue;

import com.ralsavia.common.event.OX2JEvent;

/**
 * 队列事件监听器
 * put/get/删除所有对象/关闭/初始化
 *
 */
public interface QueueListener {
	
	/**
	 * 在向队列中放东西的时候触发
	 * @param e put事件
	 */
	public void queuePut(OX2JEvent e);
	
	/**
	 * 在从队列中拿东西的时候触发
	 * @param e get事件
	 */
	public void queueget(OX2JEvent e);
	
	/**
	 * 当对象队列已经满的时候触发
	 * @param e 满队列事件
	 */
	public void queueIsFull(OX2JEvent e);
	
	/**
	 * 当队列执行关闭的时候
	 * @param e
	 */
	public void queueShut(OX2JEvent e);
	
	/**
	 * 当队列执行删除所有对象的时候
	 * @param e
	 */
	public void queueClean(OX2JEvent e);

	/**
	 * 当队列初始化的时候
	 * @param e
	 */
	public void queueInit(OX2JEvent e);
}
