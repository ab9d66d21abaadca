/*
 * Static entry point that registers the pools produced by a list of builders through one
 * DataSourceImpl.
 */
package com.ralsavia.common.jdbc;

import com.ralsavia.common.jdbc.impl.ConnectionPoolFactoryBuilder;
import com.ralsavia.common.jdbc.impl.DataSourceImpl;

import java.util.List;

/**
 * 连接池工厂配置.
 */
public final class ConnectionPoolFactory {

	private ConnectionPoolFactory() {
	}

	/**
	 * 按构造器顺序构造连接池参数并创建连接池，后面的构造器可以使用前面构造器创建的连接池。
	 * 
	 * @param builders 连接池构造器列表
	 * @throws DataSourceException 数据源异常
	 */
	public static void configConnectionPoolFactory(
			List<ConnectionPoolFactoryBuilder> builders)
			throws DataSourceException {
		// An empty list adds nothing. If addDataSource fails, the exception ends the loop, and
		// pools added before the failure stay registered.
		DataSourceImpl dataSource = new DataSourceImpl();
		for (ConnectionPoolFactoryBuilder builder : builders) {
			for (ConnectionParameter para : builder.build()) {
				dataSource.addDataSource(para);
			}
		}
	}
}
