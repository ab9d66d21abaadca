package com.ralsavia.common.jdbc.impl;

import com.ralsavia.common.jdbc.ConnectionParameter;
import com.ralsavia.common.jdbc.DataSourceException;

import java.util.List;
import java.util.Properties;

/**
 * 数据库连接池构造器接口.<br/>
 * 连接池的配置参数可能通过文件、数据库等方式加载。
 */
public interface ConnectionPoolFactoryBuilder {

	/**
	 * 构造连接池参数. 
	 * @return 连接池参数表
	 * @throws DataSourceException 数据源异常
	 */
	public List<ConnectionParameter> build() throws DataSourceException;

	/**
	 * 设置工厂构造器的配置参数.
	 * @param properties 配置参数
	 */
	public void setProperties(Properties properties);

}
