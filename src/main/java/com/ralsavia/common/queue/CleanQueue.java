package com.ralsavia.common.queue;

import java.util.Vector;

/**
 * 清理队列
 *
 */
public interface CleanQueue {
	
	/**
	 * 清理对象
	 * @param list 队列中的对象
	 */
	public void clean(Vector<Object> list) throws Exception;

}
