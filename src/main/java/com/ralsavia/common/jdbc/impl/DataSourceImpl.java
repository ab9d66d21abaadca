/*
 * Implements DataSource by passing every call to the ConnectionFactory singleton. Connections are
 * looked up by pool alias, with app as the default, and a JDBCException from the factory is
 * rethrown as DataSourceException.
 */
package com.ralsavia.common.jdbc.impl;

import com.ralsavia.common.jdbc.ConnectionParameter;
import com.ralsavia.common.jdbc.DataSource;
import com.ralsavia.common.jdbc.DataSourceException;
import com.ralsavia.common.jdbc.JDBCException;
import com.ralsavia.common.util.StringUtils;

import java.sql.Connection;

/**
 * DataSource.
 */
public class DataSourceImpl implements DataSource {

	public Connection getConnection() throws DataSourceException {
		return this.getConnectionImpl("app");
	}

	public Connection getConnection(String key) throws DataSourceException {
		// An empty key is rejected here, while the no-argument form skips this check by using its
		// fixed app key.
		if (StringUtils.isEmpty(key)) {
			throw new DataSourceException("错误的关键字,关键字为空。");
		}
		return this.getConnectionImpl(key);
	}

	/**
	 * 获取数据库连接.
	 * 
	 * @param key
	 * @return 数据库连接
	 * @throws DataSourceException
	 * @see com.ralsavia.common.jdbc.DataSource#getConnection(java.lang.String)
	 */
	private Connection getConnectionImpl(String key) throws DataSourceException {
		try {
			return ConnectionFactory.getConnectionFactory()
					.getConnection(key);
		} catch (JDBCException e) {
			throw new DataSourceException(e);
		}
	}

	/**
	 * 动态添加连接.
	 * 
	 * @param para
	 * @throws DataSourceException
	 * @see com.ralsavia.common.jdbc.DataSource#addDataSource(com.ralsavia.common.jdbc.ConnectionParameter)
	 */
	public void addDataSource(ConnectionParameter para)
			throws DataSourceException {
		// A null parameter surfaces as IllegalArgumentException from the factory, not as
		// DataSourceException.
		ConnectionFactory.getConnectionFactory().add(para);
	}

	/**
	 * 动态删除连接.
	 * 
	 * @param alias
	 * @see com.ralsavia.common.jdbc.DataSource#removeDataSource(java.lang.String)
	 */
	public void removeDataSource(String alias) {
		// Proxool failures come back as an unchecked RuntimeException.
		ConnectionFactory.getConnectionFactory().removeConnectionPool(alias);
	}

}
