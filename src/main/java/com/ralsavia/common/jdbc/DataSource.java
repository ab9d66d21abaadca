package com.ralsavia.common.jdbc;

import java.sql.Connection;

/**
 * 数据源接口，按连接池别名获取数据库连接，并可动态增删连接池。
 */
public interface DataSource {

	/**
	 * 获取数据库连接.
	 * 
	 * @param key 连接池别名
	 * @return 数据库连接
	 * @throws DataSourceException 数据源异常
	 */
	public Connection getConnection(String key) throws DataSourceException;

	/**
	 * 动态添加连接池.
	 * 
	 * @param para 连接池参数
	 * @throws DataSourceException 数据源异常
	 */
	public void addDataSource(ConnectionParameter para)
			throws DataSourceException;

	/**
	 * 动态删除连接池.
	 * 
	 * @param alias 连接池别名
	 */
	public void removeDataSource(String alias);
}
