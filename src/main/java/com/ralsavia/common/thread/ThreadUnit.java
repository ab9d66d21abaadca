package com.ralsavia.common.thread;

/**
 * 实现将由线程池中的一个线程进行执行
 * 
 * 
 */
public interface ThreadUnit {
	/**
	 * 执行器方法
	 */
	public abstract void runHandler();
}
