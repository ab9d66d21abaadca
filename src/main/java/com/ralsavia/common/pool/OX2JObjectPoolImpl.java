/*
 * Keeps one process-wide manager that maps string keys to commons-pool pools and lends and takes
 * back objects by key. initialize asks the builder for a list of config maps and turns each into
 * an OX2JObjectFactory or ResetObjectFactory in loadFactory. It registers each one through
 * addObjectPoolFactory, which wraps it in a StackObjectPool. getObject, returnObject, showStatus
 * and the add and remove methods first call check, so they work only between initialize and shut.
 */
package com.ralsavia.common.pool;

import com.ralsavia.common.exception.OX2JRuntimeException;
import com.ralsavia.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.pool.ObjectPool;
import org.apache.log4j.Logger;

/**
 * 
 * 对象池管理默认实现
 * 
 */
public final class OX2JObjectPoolImpl implements OX2JObjectPool {

	private static final Logger LOGGER = Logger.getLogger(OX2JObjectPoolImpl.class);

	/**
	 * Guards the lazy creation in getOX2JObjectPool; instance is volatile so the double-checked
	 * read there sees a fully built object.
	 */
	private static final Object SYNOBJ = new Object();
	private static volatile OX2JObjectPoolImpl instance = null;

	/**
	 * Null until initialize, a ConcurrentHashMap after it, and null again after shut; getObject
	 * and returnObject read it without locking.
	 */
	protected Map<String, ObjectPool> pools = null;
	private OX2JObjectPoolBuilder builder = null;
	private boolean isRun = false;

	private OX2JObjectPoolImpl() {
		LOGGER.info("实例化对象池。");
	}

	private void check() {
		if (!isRun)
			throw new OX2JRuntimeException("对象池运行状态为停止，无法进行操作。");
	}

	/**
	 * 获取系统内唯一实例
	 * 
	 * @return
	 */
	public static OX2JObjectPool getOX2JObjectPool() {
		if (instance == null) {
			synchronized (SYNOBJ) {
				if (instance == null)
					instance = new OX2JObjectPoolImpl();
			}
		}

		return instance;
	}

	/**
	 * 添加对象池工厂
	 * 
	 * @param factory
	 *            对象池工厂
	 */
	public synchronized void addObjectPoolFactory(ObjectPoolFactory factory) {
		check();
		// The stack pool takes maxIdle and initIdleCapacity now. The listener may be null, in
		// which case createPool builds a pool that sends no events.
		StackObjectPoolFactory poolf = new StackObjectPoolFactory(factory, factory.getMaxIdle(), factory.getInitIdleCapacity());
		poolf.addObjectPoolListener(factory.getObjectPoolListener());
		ObjectPool pool = poolf.createPool();
		// A key already present is replaced; the old pool is not cleared here.
		pools.put(factory.getName(), pool);
		LOGGER.info(new StringBuilder("-->>添加对象池-关键字：[").append(factory.getName()).append("].").toString());
	}

	/**
	 * 获取对象
	 * 
	 * @param key
	 *            对象池键
	 * @return
	 */
	public Object getObject(String key) throws ObjectPoolException {
		check();
		ObjectPool pool = pools.get(key);

		// An unknown key yields null rather than an exception, so callers must check the result.
		if (pool != null) {
			try {
				// Every exception from the borrow is wrapped in ObjectPoolException and logged
				// only at debug level.
				return pool.borrowObject();

			} catch (NoSuchElementException e) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug(e);
				throw new ObjectPoolException(e);

			} catch (IllegalStateException e) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug(e);
				throw new ObjectPoolException(e);

			} catch (Exception e) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug(e);
				throw new ObjectPoolException(e);
			}
		} else {
			LOGGER.info(new StringBuilder("-->>不存在对象池-关键字：[").append(key).append("].").toString());
			return null;
		}
	}

	/**
	 * 移除并清理对象池
	 * 
	 * @param key
	 *            对象池键
	 */
	public synchronized void removeObjectPoolFactory(String key) {
		check();
		// A failing clear is only logged and the entry is removed either way; removing an absent
		// key just logs.
		if (pools.containsKey(key)) {
			try {
				pools.get(key).clear();
			} catch (UnsupportedOperationException e) {
				LOGGER.error(e);
			} catch (Exception e) {
				LOGGER.error(e);
			}
		}

		pools.remove(key);
		LOGGER.info(new StringBuilder("-->>删除对象池-关键字：[").append(key).append("].").toString());
	}

	/**
	 * 归还对象
	 * 
	 * @param key
	 *            对象池键
	 * @param obj
	 *            归还到池的对象
	 */
	public void returnObject(String key, Object obj) {
		check();
		ObjectPool pool = pools.get(key);
		if (pool != null) {
			try {
				// Failures when returning are logged, not thrown, and an unknown key silently
				// drops the object.
				pool.returnObject(obj);
			} catch (Exception e) {
				LOGGER.error(e);
			}
		}
	}

	@Override
	public List<Map<String, String>> showStatus() {
		check();
		// One map per pool with its id and the counts the listener reports, as Strings.
		List<Map<String, String>> status = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, ObjectPool> entry : pools.entrySet()) {
			Map<String, String> pool = new HashMap<String, String>();
			pool.put("id", entry.getKey());
			pool.put("numActive", String.valueOf(entry.getValue().getNumActive()));
			pool.put("numIdle", String.valueOf(entry.getValue().getNumIdle()));
			status.add(pool);
		}
		return status;
	}

	@Override
	public void setBuilder(OX2JObjectPoolBuilder builder) {
		this.builder = builder;
	}

	@Override
	public synchronized void initialize() throws ObjectPoolException {
		if (builder == null)
			throw new ObjectPoolException("未设置对象池构建器。");

		// Set before any pool is added, because addObjectPoolFactory calls check.
		isRun = true;
		// Each call starts a new map, replacing pools from an earlier initialize without clearing
		// them.
		pools = new ConcurrentHashMap<String, ObjectPool>();
		List<Map<String, String>> list = builder.build();

		LOGGER.info(new StringBuilder("开始初始化化对象池。[").append(list.size()).append("]").toString());

		for (Iterator<Map<String, String>> iter = list.iterator(); iter.hasNext();) {
			// An exception from any entry stops the loop and leaves the earlier pools registered
			// and isRun true.
			addObjectPoolFactory(loadFactory(iter.next()));
		}

		LOGGER.info("初始化化对象池完毕。");
	}

	@Override
	public void initialize(OX2JObjectPoolBuilder builder) throws ObjectPoolException {
		setBuilder(builder);
		initialize();
	}

	private ObjectPoolFactory loadFactory(Map<String, String> poolConfig) throws ObjectPoolException {
		ObjectPoolFactory factory = null;
		String className = poolConfig.get("class");
		Class<?> clazz = loadClass(className);

		// The configured class is instantiated once here. For a ResetObject that instance becomes
		// the template; otherwise only its class is kept.
		Object obj = newInstance(clazz);

		if (obj instanceof ResetObject) {
			// Integer.parseInt throws an unwrapped NumberFormatException when maxIdle or initIdle
			// is missing or not a number.
			factory = new ResetObjectFactory(poolConfig.get("id"), (ResetObject) obj, Integer.parseInt(poolConfig.get("maxIdle")), Integer.parseInt(poolConfig
					.get("initIdle")));
		} else {
			factory = new OX2JObjectFactory(poolConfig.get("id"), obj.getClass(), Integer.parseInt(poolConfig.get("maxIdle")), Integer
					.parseInt(poolConfig.get("initIdle")));
		}

		String listener = poolConfig.get("listener");
		// A listener entry is optional; its class must implement ObjectPoolListener or the cast
		// fails.
		if (!StringUtils.isEmpty(listener)) {
			Class<?> listenerClazz = loadClass(listener);
			factory.addObjectPoolListener((ObjectPoolListener) newInstance(listenerClazz));
		}

		return factory;
	}

	private Class<?> loadClass(String className) throws ObjectPoolException {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug(e);
			throw new ObjectPoolException(new StringBuilder("环境变量下，找不到[").append(className).append("]类。").toString(), e);
		}
	}

	private Object newInstance(Class<?> clazz) throws ObjectPoolException {
		try {
			return clazz.newInstance();
		} catch (InstantiationException e) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug(e);
			throw new ObjectPoolException(new StringBuilder("实例化[").append(clazz).append("]错误。").toString(), e);
		} catch (IllegalAccessException e) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug(e);
			throw new ObjectPoolException(new StringBuilder("实例化[").append(clazz).append("]错误。").toString(), e);
		}
	}

	@Override
	public synchronized void shut() {
		// isRun is cleared first so later calls fail check(). Each pool is cleared as it is dropped,
		// as removeObjectPoolFactory does, and resetting instance makes the next getOX2JObjectPool
		// return a new, uninitialized pool manager.
		isRun = false;
		// Before initialize, or after an earlier shut, there are no pools to drop.
		if (pools == null)
			return;
		// ConcurrentHashMap iterators are weakly consistent, so removing keys while iterating does
		// not throw ConcurrentModificationException; a failing clear is logged and the loop goes
		// on.
		for (Iterator<String> iter = pools.keySet().iterator(); iter.hasNext();) {
			try {
				pools.remove(iter.next()).clear();
			} catch (Exception e) {
				LOGGER.error(e);
			}
		}

		pools = null;
		instance = null;
	}
}
