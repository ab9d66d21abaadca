package com.ralsavia.common.queue;

import java.util.Map;

/**
 * 初始化队列
 * 
 *
 */
public interface InitQueue {
	
	/**
	 * 初始化
	 * @throws Exception 
	 */
	public void initialize() throws Exception;
	
	/**
	 * 是否有下一个对象
	 * @return
	 */
	public boolean next();
	
	/**
	 * 添加对象
	 * @return
	 */
	public Object addObject();
	
	/**
	 * 关闭队列
	 */
	public void close();
	
	/**
	 * 设置配置信息
	 * @param confMap 配置属性[Map类型]
	 */
	public void setConfiguration(Map<String, String> confMap);

}
