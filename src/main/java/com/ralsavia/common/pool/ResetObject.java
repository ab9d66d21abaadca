package com.ralsavia.common.pool;

/**
 * 
 * 释放重用接口
 * 
 */
public interface ResetObject {

	/**
	 * 重置对象，其操作体由使用者决定，必须要求线程安全及线程隔离性，同生存周期一致
	 */
	void reset();
}
