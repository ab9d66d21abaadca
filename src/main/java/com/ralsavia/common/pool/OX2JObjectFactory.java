/*
 * Creates pooled objects for a commons-pool pool by calling the no-argument constructor of a
 * stored class on each makeObject. The pool manager builds one of these for each config entry
 * whose class does not implement ResetObject. StackObjectPoolFactory then reads its maxIdle,
 * initIdleCapacity and listener to build the stack pool. Activation and passivation do nothing,
 * and validation rejects only null.
 */
package com.ralsavia.common.pool;

/**
 * 
 * 基于commons之上的对象池实现工厂
 * 
 */
public class OX2JObjectFactory implements ObjectPoolFactory {

	private String name = null; // 主键，建议使用有意义的字符串，如数据库编码
	private Class<?> clazz = null; // 对象模板
	private ObjectPoolListener listener = null;

	/**
	 * maxIdle and initIdleCapacity are only stored here. addObjectPoolFactory copies them into the
	 * stack pool when it builds it, so changing them afterwards does not affect that pool.
	 */
	private int maxIdle = 0;
	private int initIdleCapacity = 0;

	public int getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public int getInitIdleCapacity() {
		return initIdleCapacity;
	}

	public void setInitIdleCapacity(int initIdleCapacity) {
		this.initIdleCapacity = initIdleCapacity;
	}

	@Override
	public void addObjectPoolListener(ObjectPoolListener listener) {
		this.listener = listener;
	}

	@Override
	public ObjectPoolListener getObjectPoolListener() {
		return listener;
	}

	/**
	 * 
	 * 构建无状态线程安全的对象池工厂
	 * 
	 * @param name
	 *            对象池键
	 * @param clazz
	 *            对象模板类
	 * @param maxIdle
	 *            隐藏间最大数量
	 * @param initIdleCapacity
	 *            隐藏间初始数量
	 * 
	 */
	public OX2JObjectFactory(String name, Class<?> clazz, int maxIdle, int initIdleCapacity) {
		this.clazz = clazz;
		this.name = name;
		this.maxIdle = maxIdle;
		this.initIdleCapacity = initIdleCapacity;
	}

	/**
	 * 
	 * 构建无状态线程安全的对象池工厂
	 * 
	 * @param name
	 *            对象池键
	 * @param clazz
	 *            对象模板类
	 * @param maxIdle
	 *            隐藏间最大数量
	 * @param initIdleCapacity
	 *            隐藏间初始数量
	 * @param listener
	 *            状态监听器
	 * 
	 */
	public OX2JObjectFactory(String name, Class<?> clazz, int maxIdle, int initIdleCapacity, ObjectPoolListener listener) {
		this(name, clazz, maxIdle, initIdleCapacity);
		addObjectPoolListener(listener);
	}

	@Override
	public void activateObject(Object obj) throws Exception {
	}

	@Override
	public void destroyObject(Object obj) throws Exception {
		obj = null;
	}

	@Override
	public Object makeObject() throws Exception {
		// Class.newInstance needs an accessible no-argument constructor, and any failure reaches
		// the pool as the exception from makeObject.
		return clazz.newInstance();
	}

	@Override
	public void passivateObject(Object obj) throws Exception {
	}

	@Override
	public boolean validateObject(Object obj) {
		if (obj == null)
			return false;

		return true;
	}

	@Override
	public String getName() {
		return name;
	}

}
