/*
 * Creates pooled objects from the class of a template ResetObject and calls reset on each object
 * as the pool activates it. Because commons-pool StackObjectPool activates every object it lends,
 * a borrowed object is reset each time, newly made ones included. The pool manager picks this
 * factory when the configured class implements ResetObject, and it passes the instance it created
 * as the template. Only the template's class is used; its state is never copied into new objects,
 * and the template itself is never lent out.
 */
package com.ralsavia.common.pool;

/**
 * 
 * 通过重用已存在的对象避免重复实例化对象，并将该操作交由使用方管理，框架提供生命周期保证。<br>
 * <br>
 * 尽可能的避免频繁使用该框架来管理循环使用的对象，建议将该框架应用于需要构建多个、并是单一期内使用的对象的操作，这样才能最大程度的体现资源节约， 因为如果期内使用频繁，则该框架并不节约资源。<br>
 * 
 * 
 */
public class ResetObjectFactory implements ObjectPoolFactory {

	/**
	 * Only its runtime class matters, since makeObject instantiates template.getClass(); that
	 * class needs an accessible no-argument constructor.
	 */
	private ResetObject template = null; // 对象模板
	private String name = null;
	private ObjectPoolListener listener = null;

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
	 * 构建无状态线程安全的对象池工厂(对象池工厂自动处理线程安全问题,即借用被使用时一次只被一个线程使用)，并非来缓存实例被多个线程反复共享使用的。<br>
	 * <br>
	 * 如果某对象要在线程间共享使用，建议最好使用单例或基于业务逻辑实现的单例.<br>
	 * <br>
	 * 例如：<code>Spring - 整个由Spring容器构建的单例生命周期内共享一个实例 <br>
	 * Java - JVM 中整个生命周期内共享一个实例
	 * </code><br>
	 * 
	 * @param name
	 *            对象池键
	 * @param template
	 *            重置对象执行体，需注意暂未支持对象重载方式应用
	 * @param maxIdle
	 *            隐藏间最大数量(建议根据线程池数量进行设置,如果无线程或线程很少时,建议数量为1,以防止不必要的资源浪费<code>应用场景通常为数据库连接，线程间共享使用的实例对象</code>)
	 * @param initIdleCapacity
	 *            隐藏间初始数量
	 * 
	 */
	public ResetObjectFactory(String name, ResetObject template, int maxIdle, int initIdleCapacity) {
		this.template = template;
		this.name = name;
		this.maxIdle = maxIdle;
		this.initIdleCapacity = initIdleCapacity;
	}

	/**
	 * 
	 * 构建无状态线程安全的对象池工厂(对象池工厂自动处理线程安全问题,即借用被使用时一次只被一个线程使用)，并非来缓存实例被多个线程反复共享使用的。<br>
	 * <br>
	 * 如果某对象要在线程间共享使用，建议最好使用单例或基于业务逻辑实现的单例.<br>
	 * <br>
	 * 例如：<code>Spring - 整个由Spring容器构建的单例生命周期内共享一个实例 <br>
	 * Java - JVM 中整个生命周期内共享一个实例
	 * </code>
	 * 
	 * @param name
	 *            对象池键
	 * @param template
	 *            重置对象执行体，需注意暂未支持对象重载方式应用
	 * @param maxIdle
	 *            隐藏间最大数量(建议根据线程池数量进行设置,如果无线程或线程很少时,建议数量为1,以防止不必要的资源浪费<code>应用场景通常为数据库连接，线程间共享使用的实例对象</code>)
	 * @param initIdleCapacity
	 *            隐藏间初始数量
	 * @param listener
	 *            状态监听器
	 */
	public ResetObjectFactory(String name, ResetObject template, int maxIdle, int initIdleCapacity, ObjectPoolListener listener) {
		this(name, template, maxIdle, initIdleCapacity);
		addObjectPoolListener(listener);
	}

	/**
	 * The cast is unchecked, so an object that is not a ResetObject fails here with
	 * ClassCastException. Objects from makeObject always pass because they share the template's
	 * class.
	 */
	@Override
	public void activateObject(Object obj) throws Exception {
		((ResetObject) obj).reset();
	}

	@Override
	public void destroyObject(Object obj) throws Exception {
		obj = null;
	}

	@Override
	public Object makeObject() throws Exception {
		// Each call yields a fresh instance of the template's class, so pooled objects never share
		// state with the template.
		return template.getClass().newInstance();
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
