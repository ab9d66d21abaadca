/*
 * Adds a pool key, idle limits and a listener to the commons-pool object lifecycle;
 * addObjectPoolFactory reads these to build a stack pool.
 */
package com.ralsavia.common.pool;

import org.apache.commons.pool.PoolableObjectFactory;

/**
 * 
 * 构建对象池工厂
 * 
 */
public interface ObjectPoolFactory extends PoolableObjectFactory {

	String getName();

	int getMaxIdle();

	void setMaxIdle(int maxIdle);

	int getInitIdleCapacity();

	void setInitIdleCapacity(int initIdleCapacity);

	void addObjectPoolListener(ObjectPoolListener listener);

	ObjectPoolListener getObjectPoolListener();

}
