package com.ralsavia.common.jdbc;

import java.util.List;
import java.util.Map;

/**
 * JDBC 操作模板.
 */
public interface JdbcTemplet {

	/**
	 * 查询.
	 * 
	 * @param sql 查询语句
	 * @param dataSource 连接池别名
	 * @return 每行一个Map，键为列标签
	 * @throws JDBCException 数据库访问异常
	 */
	public List<Map<String, Object>> queryForList(String sql, String dataSource)
			throws JDBCException;

	/**
	 * 执行语句.
	 * 
	 * @param sql 执行语句
	 * @param dataSource 连接池别名
	 * @throws JDBCException 数据库访问异常
	 */
	public void execute(String sql, String dataSource) throws JDBCException;
}
