/*
 * Ties the object pool to the component lifecycle: load initializes the shared pool from
 * OX2JObjectPoolImpl.getOX2JObjectPool with an XML-backed builder, and unload shuts that same
 * pool.
 */
package com.ralsavia.common.pool.load;

import com.ralsavia.common.pool.OX2JObjectPoolImpl;
import com.ralsavia.common.pool.ObjectPoolException;
import com.ralsavia.common.pool.builder.XMLOX2JObjectPoolBuilder;
import com.ralsavia.common.system.ComponentConfig;
import com.ralsavia.common.system.ComponentException;

/**
 * 加载对象池
 *
 */
public class OX2JObjectPoolConfig implements ComponentConfig {

	public void load() throws ComponentException {
		try {
			OX2JObjectPoolImpl.getOX2JObjectPool().initialize(new XMLOX2JObjectPoolBuilder());
		} catch (ObjectPoolException e) {
			// Pool setup failures reach the component framework as ComponentException.
			throw new ComponentException(e);
		}
	}

	public void unload() throws ComponentException {
		OX2JObjectPoolImpl.getOX2JObjectPool().shut();
	}

}
