/*
 * Adapts an ObjectPoolFactory into a commons-pool ObjectPoolFactory that builds StackObjectPool
 * instances with stored idle limits and an optional listener. The pool manager's
 * addObjectPoolFactory sets the listener first and then calls createPool once.
 */
package com.ralsavia.common.pool;

import org.apache.commons.pool.ObjectPool;

/**
 * 
 * 栈实现对象池工厂
 * 
 */
public class StackObjectPoolFactory implements org.apache.commons.pool.ObjectPoolFactory {

	private ObjectPoolFactory factory = null;
	private int maxSleeping = 0;
	private int initCapacity = 0;
	private ObjectPoolListener listener = null;

	/**
	 * 构建对象池工厂，隐藏间初始数量为100
	 * 
	 * @param factory
	 *            对象池工厂
	 * @param maxIdle
	 *            隐藏间最大数量
	 */
	public StackObjectPoolFactory(ObjectPoolFactory factory, int maxIdle) {
		this(factory, maxIdle, 100);
	}

	public void addObjectPoolListener(ObjectPoolListener listener) {
		this.listener = listener;
	}

	/**
	 * 构建对象池工厂
	 * 
	 * @param factory
	 *            对象池工厂
	 * @param maxIdle
	 *            隐藏间最大数量
	 * @param initIdleCapacity
	 *            隐藏间初始数量
	 */
	public StackObjectPoolFactory(ObjectPoolFactory factory, int maxIdle, int initIdleCapacity) {
		this.factory = factory;
		this.maxSleeping = maxIdle;
		this.initCapacity = initIdleCapacity;

	}

	/**
	 * 创建栈池实例
	 */
	@Override
	public ObjectPool createPool() {

		// A null listener selects the three-argument constructor, so that pool sends no events at
		// all. With a listener, the pool sends opt 0 as soon as it is built.
		if (listener != null)
			return new StackObjectPool(getFactory(), getMaxSleeping(), getInitCapacity(), listener);
		else
			return new StackObjectPool(getFactory(), getMaxSleeping(), getInitCapacity());
	}

	public ObjectPoolFactory getFactory() {
		return factory;
	}

	public int getMaxSleeping() {
		return maxSleeping;
	}

	public int getInitCapacity() {
		return initCapacity;
	}
}
