/*
 * Runs ThreadUnit tasks on a bounded set of reusable worker threads. start must run first: it
 * creates the first workers and a monitor thread that, when trimming is on, stops idle workers
 * beyond maxFreeCount every two minutes. runHandler pops the top idle worker from the pool array,
 * growing the pool or waiting while none is idle. The worker runs the task and then pushes itself
 * back through returnWorkThread, or leaves through notifyThreadEnd if the task threw. Counts and
 * the array change only under the pool's lock, and each worker gets its own listener, created from
 * the configured listener's class.
 */
package com.ralsavia.common.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 线程池実装类
 * 
 */
public class ThreadPool {

	// 日志记录系统日志.
	private static final Logger LOGGER = Logger.getLogger(ThreadPool.class);

	/**
	 * Stack of idle workers held at indices 0 to (currentThreadCount - currentWorkThreadsCount -
	 * 1); the top one is handed out first and returned workers go back on top, while busy workers
	 * are not in it.
	 */
	protected WorkThread[] pool = null;

	protected AssistThread assist = null;

	protected int maxCount = 0;

	/**
	 * Set from the parameter's min count; it is both the number of workers start creates and the
	 * growth step in findWorkThread.
	 */
	protected int minFreeCount = 0;

	protected int maxFreeCount = 0;

	/**
	 * Workers the pool counts as live, busy or idle; createThreads never lets it pass maxCount.
	 */
	protected int currentThreadCount = 0;

	protected int currentWorkThreadsCount = 0;

	/**
	 * True until start runs, so a runHandler call before start finds no worker and throws.
	 */
	protected boolean stopPool = true;

	/**
	 * Applied only to the monitor thread; workers are always created as non-daemon.
	 */
	protected boolean isDaemon = false;

	/**
	 * Maps each worker's own Thread to its WorkThread; entries leave in removeThread when that
	 * thread exits.
	 */
	protected Map<Thread, WorkThread> threads = new ConcurrentHashMap<Thread, WorkThread>();// 记录所有的执行任务线程.

	protected Map<String, ThreadPoolListener> listeners = new ConcurrentHashMap<String, ThreadPoolListener>();// 线程监听器表.

	protected String namePrefix = null;

	/**
	 * Suffix for worker names, incremented under the lock in getSequence, so names within one pool
	 * do not repeat.
	 */
	protected int sequence_key = 0;

	protected int threadPriority = Thread.NORM_PRIORITY;

	protected boolean isWashFree = false;

	// 线程池监听器
	private ThreadPoolListener threadListener = null;

	private abstract class Constants {
		public static final String DEFAULT_NAMEPREFIX = "DEFAULT_TP";

		public static final int DEFAULT_MAX_COUNT = 10;

		public static final int DEFAULT_MAX_COUNT_MIN = 10;

		public static final int DEFAULT_MAX_FREE_COUNT = 5;

		public static final int DEFAULT_MIN_FREE_COUNT = 5;

		/**
		 * Two minutes in milliseconds: how long the monitor thread waits between idle checks.
		 */
		public static final int WORK_WAIT_TIMEOUT = 1000 * 60 * 2;

		public static final boolean DEFAULT_IS_WASH = true;
	}

	/**
	 * Defaults: up to 10 workers, 5 created at start and at each growth step, and idle workers
	 * beyond 5 trimmed.
	 */
	public ThreadPool() {
		ThreadParameter defaultProp = new ThreadParameter();
		defaultProp.setMaxCount(Constants.DEFAULT_MAX_COUNT);
		defaultProp.setMaxFreeCount(Constants.DEFAULT_MAX_FREE_COUNT);
		defaultProp.setMinCount(Constants.DEFAULT_MIN_FREE_COUNT);
		defaultProp.setNamePrefix(Constants.DEFAULT_NAMEPREFIX);
		defaultProp.setWashFree(Constants.DEFAULT_IS_WASH);
		this.initialize(defaultProp);
	}

	public ThreadPool(ThreadParameter prop) {
		this.initialize(prop);
	}

	private void initialize(ThreadParameter prop) {

		LOGGER.info("线程池参数:前缀:[" + prop.getNamePrefix() + "],是否清洗多余线程:[" + prop.isWashFree()
				+ "],最大线程数:[" + prop.getMaxCount() + "],最小线程数:["
				+ prop.getMinCount() + "],最大空闲线程数:[" + prop.getMaxFreeCount()
				+ "].");

		maxCount = prop.getMaxCount();
		maxFreeCount = prop.getMaxFreeCount();
		minFreeCount = prop.getMinCount();
		namePrefix = prop.getNamePrefix();
		isWashFree = prop.isWashFree();
		threadListener = prop.getThreadListener();
		// Runs after the fields are copied, so the clamps apply to the pool's own values and the
		// figures logged above are the unclamped ones.
		checkParameter();
	}

	/**
	 * 启动线程池
	 */
	public synchronized void start() {
		// Resets both counts and allocates a new array of maxCount slots, replacing the one
		// shutdown dropped.
		stopPool = false;
		currentThreadCount = 0;
		currentWorkThreadsCount = 0;
		pool = new WorkThread[maxCount];
		this.createThreads(minFreeCount);
		// Created last; its constructor starts the monitor thread immediately.
		assist = new AssistThread(this, isWashFree);
	}

	/**
	 * 获取序列号
	 * 
	 * @return
	 */
	private synchronized int getSequence() {
		return sequence_key++;
	}

	public void addThread(Thread t, WorkThread cr) {
		threads.put(t, cr);

		if (threadListener == null) {
			return;
		}

		ThreadPoolListener tpl = null;
		try {
			// Needs a no-argument constructor that newInstance can reach; any exception from
			// creating the listener or from threadStart is printed and does not stop the worker
			// from being created.
			tpl = threadListener.getClass().newInstance();
			addThreadPoolListener(cr.getName(), tpl);
			tpl.threadStart(this, cr);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getNamePrefix() {
		return namePrefix;
	}

	/**
	 * 移除线程并通知其监听器
	 * 
	 * @param t
	 *            结束的线程
	 */
	public void removeThread(Thread t) {
		// Called from the finally block of WorkThread.run, on the worker's own thread.
		threads.remove(t);
		// The listener leaves the table with its thread.
		ThreadPoolListener tpl = listeners.remove(t.getName());
		if (tpl != null) {
			tpl.threadEnd(this, t);
		}

	}

	/**
	 * 添加多线程监听器
	 * 
	 * @param tpl
	 *            多线程监听器
	 */
	public void addThreadPoolListener(ThreadPoolListener tpl) {
		// Replaces only the template; workers that already exist keep the listeners created for
		// them when they started.
		threadListener = tpl;
	}

	private void addThreadPoolListener(String key, ThreadPoolListener tpl) {
		listeners.put(key, tpl);
	}

	/**
	 * 交给空闲线程执行处理器
	 * 
	 * @param r
	 *            异步消息处理器(包含异步处理流程)
	 * 
	 * @throws Exception
	 */
	public void runHandler(ThreadUnit r) throws Exception {
		if (r == null) {
			throw new NullPointerException();
		}
		WorkThread c = findWorkThread();
		if (c != null) {
			c.runHandler(r);
		} else {
			// Reached only when findWorkThread saw stopPool set before taking the lock, as happens
			// before start or after shutdown.
			throw new Exception("没有线程.");
		}
	}

	/**
	 * 取得可用的线程
	 * 
	 * @return 可用的线程
	 */
	private WorkThread findWorkThread() {
		WorkThread c = null;
		// Read without the lock; a shutdown that happens after this check is caught by the
		// stopPool checks inside and after the loop.
		if (stopPool) {
			return null;
		}
		synchronized (this) {
			// Loop until some thread is idle: grow by minFreeCount, at least one, while under
			// maxCount, otherwise wait up to one second for returnWorkThread or notifyThreadEnd to
			// notify.
			while (currentWorkThreadsCount == currentThreadCount) {
				if (currentThreadCount < maxCount) {
					// With maxCount 10 and minFreeCount 5, five busy workers grow to ten; with
					// eight busy the target is thirteen, and createThreads clamps it to ten.
					int count = currentThreadCount + Math.max(minFreeCount, 1);
					createThreads(count);
				} else {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("线程池已满.等待线程回归.");
					}
					try {
						wait(1000);
					} catch (InterruptedException e) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(e);
						}
					}
					// The notifyAll from shutdown also ends the wait, and this check then leaves
					// the loop.
					if (stopPool) {
						break;
					}
				}
			}
			if ((currentThreadCount == 0) || stopPool) {
				// Reached after shutdown breaks the wait loop, so a caller blocked waiting for a
				// worker gets IllegalStateException.
				throw new IllegalStateException();
			}
			// Index of the top idle worker: with 7 live and 3 busy, pos is 3; clearing that slot
			// and counting the worker as busy makes index 2 the new top.
			int pos = currentThreadCount - currentWorkThreadsCount - 1;
			c = pool[pos];
			pool[pos] = null;
			currentWorkThreadsCount++;
			return c;
		}
	}

	/**
	 * 停止多线程池
	 */
	public synchronized void shutdown() {
		stopPool = true;
		if (assist != null) {
			// This only sets a flag; the monitor thread sees it when its current timed wait ends,
			// up to two minutes later.
			assist.stop();
			assist = null;
		}
		// Only idle threads are stopped here; busy ones stop when they return. Each listener hears
		// threadEnd once, from removeThread, as its thread exits.
		for (int i = 0; i < (currentThreadCount - currentWorkThreadsCount); i++) {
			try {
				// Idle workers fill indices 0 to idle-1, so this loop reaches each of them once.
				pool[i].stop();
			} catch (Throwable t) {
				LOGGER.error(t);
			}
		}
		// With the counts zeroed, returnWorkThread stops each busy worker when its task ends
		// instead of pooling it.
		currentWorkThreadsCount = 0;
		currentThreadCount = 0;
		pool = null;
		// Wakes callers waiting in findWorkThread so they see stopPool and fail.
		notifyAll();
	}

	// 清除超出最大空闲数的空闲线程
	protected synchronized void checkFreeControllers() {
		LOGGER.info("当前线程个数为[" + currentThreadCount + "].");
		LOGGER.info("当前工作线程个数为[" + currentWorkThreadsCount + "].");
		// Only the excess over maxFreeCount is stopped, taken from the top of the stack. For
		// example, 10 live, 2 busy and maxFreeCount 5 give 8 idle, so the workers at indices 7, 6
		// and 5 are stopped and 7 remain live.
		int toFree = currentThreadCount - currentWorkThreadsCount;

		if (toFree > maxFreeCount) {
			toFree = currentThreadCount - currentWorkThreadsCount
					- maxFreeCount;
			LOGGER.info("拥有多余的线程,进行清除.个数为[" + toFree + "].");
			for (int i = 0; i < toFree; i++) {
				WorkThread c = pool[currentThreadCount - currentWorkThreadsCount
						- 1];
				// stop only flags the worker to leave its loop; it is uncounted here at once, and
				// its thread ends on its own.
				c.stop();
				pool[currentThreadCount - currentWorkThreadsCount - 1] = null;
				currentThreadCount--;
			}
		} else {
			LOGGER.info("没有需要清洗的线程。");
		}
	}

	/**
	 * 释放WorkThread
	 * 
	 * @param c
	 *            异步线程
	 */
	protected synchronized void returnWorkThread(WorkThread c) {
		// After shutdown, a worker finishing its last task is told to end rather than being pushed
		// into the dropped array.
		if (currentThreadCount == 0 || stopPool) {
			c.stop();
		} else {
			currentWorkThreadsCount--;

			// The busy count drops first, so this index is the new top slot: with 7 live and 3
			// busy before the return, the worker goes to index 4.
			pool[(currentThreadCount - currentWorkThreadsCount - 1)] = c;

			notify();
		}
	}

	/**
	 * 通知线程结束
	 * 
	 * @param wt
	 *            线程
	 */
	protected synchronized void notifyThreadEnd(WorkThread wt) {
		// Called for a worker whose task threw. That worker is busy and not in the array, so it
		// leaves both counts, and the notify lets a caller waiting on a full pool create a
		// replacement.
		currentWorkThreadsCount--;
		currentThreadCount--;
		notify();
	}

	/**
	 * 检查参数
	 */
	private void checkParameter() {
		// Keeps maxCount at least 10, maxFreeCount no more than maxCount, and minFreeCount no more
		// than maxFreeCount; for example, max 4, free 20 and min 12 become 10, 10 and 10.
		if (maxCount <= 0) {
			maxCount = Constants.DEFAULT_MAX_COUNT;
		} else if (maxCount < Constants.DEFAULT_MAX_COUNT_MIN) {
			LOGGER.info("最大线程数小于系统设置的最大线程最小数,系统自动设置最大线程数等于最大线程最小数["
					+ maxCount + "].");
			maxCount = Constants.DEFAULT_MAX_COUNT_MIN;
		}
		if (maxFreeCount >= maxCount) {
			maxFreeCount = maxCount;
		}
		if (minFreeCount > maxFreeCount) {
			minFreeCount = maxFreeCount;
		}
		LOGGER.info("线程池参数设置:最大线程:[" + maxCount + "],最大空闲线程:["
				+ maxFreeCount + "],每次创建线程:[" + minFreeCount + "].");
	}

	/**
	 * 建立线程
	 * 
	 * @param count
	 *            线程个数
	 */
	private void createThreads(int count) {
		// Callers hold the pool lock. count is the target total, not the number to add; new
		// workers are placed just above the current idle top, and each one starts its thread in
		// its constructor.
		int tempCount = count;
		if (tempCount > maxCount) {
			tempCount = maxCount;
		}
		for (int i = currentThreadCount; i < tempCount; i++) {
			pool[(i - currentWorkThreadsCount)] = new WorkThread(this);
		}
		currentThreadCount = tempCount;
	}

	// 监控线程
	public static class AssistThread implements Runnable {
		ThreadPool p = null;

		Thread t = null;

		int sleeptime = Constants.WORK_WAIT_TIMEOUT;

		boolean endMonitorFlag = true;

		boolean isWashFree = false;

		public AssistThread(ThreadPool p, boolean isWashFree) {
			this.p = p;
			this.isWashFree = isWashFree;
			start();
		}

		public void start() {
			endMonitorFlag = false;
			t = new Thread(this);
			t.setDaemon(p.isDaemon);
			t.setName(p.getNamePrefix() + "-assist");
			t.start();
		}

		public void run() {
			while (true) {
				try {
					synchronized (this) {
						wait(sleeptime);
					}
					// Checked after each wait, so stop takes effect only at the next wake.
					if (endMonitorFlag) {
						break;
					}
					if (isWashFree) {
						p.checkFreeControllers();
					}
				} catch (Throwable t) {
					// An error from a check is logged and the loop continues.
					LOGGER.error("监控线程错误:", t);
				}
			}
		}

		public void stop() {
			endMonitorFlag = true;
		}
	}

	/**
	 * 工作线程 需要指定一个接受命令的线程。
	 * 
	 * 
	 */
	public static class WorkThread implements Runnable {
		private ThreadPool tp = null;

		private ThreadDependent td = null;

		private ThreadUnit tu = null;

		public String getName() {
			return td.getName();
		}

		private boolean endFlag = false;

		private boolean goFlag = false;

		WorkThread(ThreadPool tp) {
			this.tu = null;
			this.endFlag = false;
			this.goFlag = false;

			this.tp = tp;
			this.td = new ThreadDependent(this.tp, this);
			this.td.setDaemon(false);
			this.td.setName(this.tp.getNamePrefix() + "-" + "thread" + "-"
					+ this.tp.getSequence());
			this.td.setPriority(this.tp.threadPriority);

			this.tp.addThread(td, this);
			this.td.start();

		}

		public void run() {
			boolean run_goFlag = false;
			boolean run_endFlag = false;
			ThreadUnit run_tu = null;
			try {
				// Looked up once; addThread ran before this thread started, so the entry is
				// present whenever a listener was created for this worker.
				ThreadPoolListener tpl = tp.listeners.get(this.getName());
				while (true) {
					try {
						synchronized (this) {
							// Loops so that a wakeup which set neither flag goes back to waiting.
							while (!goFlag && !endFlag) {
								wait();
							}
							// Flags and task are copied under the lock, so the rest of the pass
							// uses one consistent snapshot while runHandler or stop may change the
							// fields.
							run_goFlag = this.goFlag;
							run_endFlag = this.endFlag;
							run_tu = tu;
						}
						if (tpl != null) {
							// Called on every wake, including the one that only ends the thread.
							tpl.threadActive(tp, this);
						}
						try {
							if (run_goFlag) {
								if (run_tu != null) {
									run_tu.runHandler();
								}
							}
						} catch (Throwable t) {
							// A throwing task retires the worker: it leaves the pool counts here,
							// and clearing run_goFlag keeps the finally block from returning it.
							// The endFlag set here is read on the next pass, which then breaks the
							// loop.
							LOGGER.error("工作线程处理出现错误 Throwable:" + t);
							endFlag = true;
							goFlag = false;
							tp.notifyThreadEnd(this);
							run_goFlag = false;
						} finally {
							if (run_goFlag) {
								// On normal completion the worker goes back on the idle stack, or
								// is stopped if the pool has shut down.
								goFlag = false;
								tp.returnWorkThread(this);
							}
						}
						// A worker woken with both flags set runs its task first and then leaves.
						if (run_endFlag) {
							break;
						}
					} catch (InterruptedException ie) {
						LOGGER.error(ie);
						LOGGER.error("工作线程处理出现错误 InterruptedException:"
								+ td.getName());
					}
					if (tpl != null) {
						tpl.threadWait(tp, this);
					}
				}
			} finally {
				// Runs however the loop ends, dropping this thread's map entry and its listener.
				tp.removeThread(Thread.currentThread());
			}
		}

		/**
		 * 执行当前线程
		 * 
		 * @param tu
		 *            处理器
		 */
		public synchronized void runHandler(ThreadUnit tu) {
			// Called by ThreadPool.runHandler on a worker just taken off the idle stack.
			this.tu = tu;
			goFlag = true;
			this.notify();
		}

		public synchronized void stop() {
			endFlag = true;
			notify();
		}

		public void kill() {
			td.interrupt();
		}
	}

}
