/*
 * Wraps the Proxool pool registry behind a lazily created singleton. getConnectionFactory creates
 * the instance under a lock, and the constructor loads the Proxool driver so DriverManager can
 * serve proxool-prefixed URLs. add and removeConnectionPool register or drop pools, and
 * getConnection borrows from a pool by alias. shutdown closes Proxool and clears the instance, so
 * the next call builds a fresh one.
 */
package com.ralsavia.common.jdbc.impl;

import com.ralsavia.common.jdbc.ConnectionParameter;
import com.ralsavia.common.jdbc.JDBCException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;

/**
 * 数据库连接工厂类
 */
public final class ConnectionFactory {

	/**
	 * 内部唯一实例
	 */
	private static ConnectionFactory factory = null;

	/**
	 * Lock object for the one-time creation in getConnectionFactory.
	 */
	private static final Object SYNOBJ = new Object();
	/**
	 * 类型标识
	 */
	private static final String DRIVER = "org.logicalcobwebs.proxool.ProxoolDriver";

	private static final Logger LOGGER = Logger
			.getLogger(ConnectionFactory.class);

	/**
	 * 私有构造
	 */
	private ConnectionFactory() {
		try {
			// Loading the class registers the Proxool driver with DriverManager; without it
			// getConnection could not resolve proxool URLs, so failure is raised unchecked.
			Class.forName(DRIVER);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取连接工厂实例 读写安全
	 * 
	 * @return 连接工厂
	 */
	public static ConnectionFactory getConnectionFactory() {
		// The second null check inside the lock stops two threads that both saw null from each
		// building an instance.
		if (factory == null) {
			synchronized (SYNOBJ) {
				if (factory == null) {
					factory = new ConnectionFactory();
				}
			}
		}
		return factory;
	}

	/**
	 * 添加连接池
	 * 
	 * @param para
	 *            连接池参数
	 */
	public synchronized void add(final ConnectionParameter para) {

		if (para == null) {
			ConnectionFactory.LOGGER.info("无效的入参 ConnectionPara.--" + para);
			throw new IllegalArgumentException("无效的入参 ConnectionPara.--" + para);
		}
		ConnectionFactory.LOGGER.info("创建连接池.--别名:" + para.getAlias()
				+ ",连接字符串:" + para.getUrl() + ",驱动类:" + para.getDriver());

		try {
			// The pool is defined by the URL in the parameter; Proxool errors are logged and
			// rethrown unchecked.
			ProxoolFacade.registerConnectionPool(para.getUrl(),
					para.getProperties());
		} catch (ProxoolException e) {
			ConnectionFactory.LOGGER.error("创建连接池错误.--" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * 删除连接池
	 * 
	 * @param alias
	 *            连接池别名
	 */
	public synchronized void removeConnectionPool(final String alias) {
		ConnectionFactory.LOGGER.info("删除连接池.--" + alias);
		try {
			ProxoolFacade.removeConnectionPool(alias);
		} catch (ProxoolException e) {
			ConnectionFactory.LOGGER.error("删除连接池错误.--" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * 关闭.
	 */
	public synchronized void shutdown() {
		ProxoolFacade.shutdown();
		ConnectionFactory.factory = null;
	}

	/**
	 * 获取数据库连接. 
	 * @param key 关键字
	 * @return 数据库连接
	 * @throws JDBCException 
	 */
	public Connection getConnection(String key) throws JDBCException {
		Connection conn;
		try {
			// Key app resolves to proxool.app, the pool registered under that alias.
			conn = DriverManager.getConnection("proxool." + key);
			if (null == conn) {
				throw new JDBCException("无法获取连接[" + key + "].");
			}
			return conn;
		} catch (SQLException e) {
			throw new JDBCException("获取连接异常.", e);
		}
	}

}
