package com.ralsavia.common.queue;

import java.util.Map;
import java.util.Vector;

/**
 * 关闭队列
 *
 */
public interface ShutQueue {

	/**
	 * 关闭队列时处理对象
	 * @param list 队列中的对象
	 * @param confMap 配置属性[Map类型]
	 * @throws Exception 
	 */
	public void shutQueue(Vector<Object> list, Map<String, String> confMap) throws Exception;

}
