/*
 * Extends the commons-pool StackObjectPool so that each borrow, return and clear, and the
 * attaching of a listener, sends a status event to an ObjectPoolListener on a new thread. Each
 * event carries the factory name, the active flag, an operation code from OPT, and the pool's
 * active and idle counts.
 */
package com.ralsavia.common.pool;

/**
 * 
 * 栈池，状态变化时异步通知监听器
 * 
 */
public class StackObjectPool extends org.apache.commons.pool.impl.StackObjectPool {

	private ObjectPoolListener listener = null;
	private Executor executor = new Executor();
	private ObjectPoolFactory factory = null;
	private boolean active = false;

	/**
	 * Codes passed as opt: 0 when a listener is attached, 1 on clear, 2 on borrow, 3 on return.
	 */
	private static final String[] OPT = { "0", "1", "2", "3" };

	/**
	 * 
	 * 构建一个栈池
	 * 
	 * @param factory
	 *            对象工厂
	 * @param maxIdle
	 *            隐藏中最大数量
	 * @param initIdleCapacity
	 *            隐藏中初始容量
	 */
	public StackObjectPool(ObjectPoolFactory factory, int maxIdle, int initIdleCapacity) {
		super(factory, maxIdle, initIdleCapacity);
		this.factory = factory;
		active = true;
	}

	/**
	 * 
	 * 构建一个栈池
	 * 
	 * @param factory
	 *            对象工厂
	 * @param maxIdle
	 *            隐藏中最大数量
	 * @param initIdleCapacity
	 *            隐藏中初始容量
	 * @param listener
	 *            栈池状态监听器
	 */
	public StackObjectPool(ObjectPoolFactory factory, int maxIdle, int initIdleCapacity, ObjectPoolListener listener) {
		this(factory, maxIdle, initIdleCapacity);
		addObjectPoolListener(listener);
	}

	/**
	 * 添加监听器，活动初始化
	 * 
	 * @param listener
	 */
	public void addObjectPoolListener(ObjectPoolListener listener) {
		this.listener = listener;
		statusChange(OPT[0]);
	}

	@Override
	public synchronized Object borrowObject() throws Exception {
		// The borrow event is sent before the object is taken. The counts are read whenever the
		// notifying thread runs, so they may or may not include this borrow or later changes.
		statusChange(OPT[2]);
		return super.borrowObject();
	}

	@Override
	public synchronized void returnObject(Object obj) throws Exception {
		super.returnObject(obj);
		statusChange(OPT[3]);
	}

	@Override
	public synchronized void clear() {
		super.clear();
		active = false;
		statusChange(OPT[1]);
	}

	private void statusChange(final String type) {
		if (listener == null)
			return;

		executor.execute(new Runnable() {
			@Override
			public void run() {
				listener.statusChange(factory.getName(), active, type, getNumActive(), getNumIdle());
			}
		});
	}

	private static class Executor {

		public void execute(Runnable task) {
			new Thread(task).start();
		}

	}

}
