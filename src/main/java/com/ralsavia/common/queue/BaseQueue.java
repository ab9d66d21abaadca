package com.ralsavia.common.queue;

import java.util.Map;

/**
 * 队列接口
 *
 */
public interface BaseQueue {
	
	/**
	 * 得到队列的名字
	 * @return
	 */
	public String getName();
	
	/**
	 * 设置队列的名字
	 * @param name
	 */
	public void setName(String name);
	
	/**
	 * 得到队列的类型
	 * @return
	 */
	public String getType();
	
	/**
	 * 获得配置信息
	 * @return 队列配置属性[Map类型]
	 */
	public Map<String, String> getConfiguration();
	
	/**
	 * 设置配置信息
	 * @param confMap 队列配置属性[Map类型]
	 */
	public void setConfiguration(Map<String, String> confMap);
	
	/**
	 * 初始化
	 * @throws QueueException 
	 */
	public void initialize() throws QueueException;
	
	/**
	 * 初始化
	 * @throws QueueException 
	 */
	public void initialize(InitQueue queue) throws QueueException;
	
	/**
	 * 关闭队列
	 * @throws QueueException 
	 */
	public void shut(ShutQueue shut) throws QueueException;
	
	/**
	 * 关闭队列
	 * @throws QueueException 
	 */
	public void shut() throws QueueException;
	
	/**
	 * 清理对象
	 * @param cleanfun 清理接口
	 */
	public void clean(CleanQueue cleanfun);
	
	/**
	 * 向队列中放对象
	 * @param obj
	 */
	public void put(Object obj) throws QueueException;
	
	/**
	 * 从队列中取对象
	 * @return
	 */
	public Object get();
	
	/**
	 * 获取队列中的对象个数
	 * @return 对象个数
	 */
	public int getLength();
	
	/**
	 * 获取可放对象的个数
	 * @return 对象个数
	 */
	public int getMaxLength();
	
	/**
	 * 向队列中添加事件监听
	 * @param listener
	 */
	public void addQueueListener(QueueListener listener);
	
	/**
	 * 设置可放对象的个数
	 * @param maxLength
	 */
	public void setMaxLength(int maxLength);
	
}
