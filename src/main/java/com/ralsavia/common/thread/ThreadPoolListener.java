/*
 * ThreadPool calls these for each worker: start when it is created, active on each wake, wait
 * after each pass, and end on exit.
 */
package com.ralsavia.common.thread;

/**
 * 线程监听器接口，当线程池内的线程发生改变时被调用。
 * 
 */
public interface ThreadPoolListener {
	public abstract void threadStart(ThreadPool tp, Runnable r);

	public abstract void threadEnd(ThreadPool tp, Runnable r);

	public abstract void threadActive(ThreadPool tp, Runnable r);

	public abstract void threadWait(ThreadPool tp, Runnable r);
}
