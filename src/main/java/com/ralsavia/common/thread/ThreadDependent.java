/*
 * A Thread that runs a given Runnable and also keeps a reference to its owning ThreadPool.
 */
package com.ralsavia.common.thread;

/**
 * 线程实现类(内部使用)
 * 
 * 
 */
public class ThreadDependent extends Thread {
	private ThreadPool tp;

	public ThreadDependent(ThreadPool tp, Runnable r) {
		super(r);
		this.tp = tp;
	}

	public ThreadPool getThreadPool() {
		return tp;
	}
}
