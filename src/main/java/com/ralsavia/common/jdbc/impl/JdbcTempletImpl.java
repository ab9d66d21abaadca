/*
 * Each call gets a connection by pool alias through a new DataSourceImpl and runs one plain
 * Statement. Connection, statement and result set are closed by try-with-resources. Queries return
 * one LinkedHashMap per row, keyed by column label in select order. Both SQL failures and pool
 * lookup failures reach the caller as JDBCException.
 */
package com.ralsavia.common.jdbc.impl;

import com.ralsavia.common.jdbc.DataSourceException;
import com.ralsavia.common.jdbc.JDBCException;
import com.ralsavia.common.jdbc.JdbcTemplet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JDBC 操作模板实现，每次调用从指定别名的连接池取连接，用完即关闭。
 */
public class JdbcTempletImpl implements JdbcTemplet {

	public List<Map<String, Object>> queryForList(String sql, String dataSource)
			throws JDBCException {
		try (Connection conn = this.getConnection(dataSource);
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				// Labels rather than names become the keys, so "NAME AS LABEL" is stored under
				// LABEL.
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				list.add(row);
			}
			// A query with no rows returns an empty list, not null.
			return list;
		} catch (SQLException e) {
			throw new JDBCException("执行查询异常[" + sql + "].", e);
		}
	}

	public void execute(String sql, String dataSource) throws JDBCException {
		try (Connection conn = this.getConnection(dataSource);
				Statement st = conn.createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw new JDBCException("执行语句异常[" + sql + "].", e);
		}
	}

	private Connection getConnection(String dataSource) throws JDBCException {
		try {
			// A fresh instance works because DataSourceImpl instances see the same registered
			// pools, as the tests rely on.
			return new DataSourceImpl().getConnection(dataSource);
		} catch (DataSourceException e) {
			throw new JDBCException("获取连接异常[" + dataSource + "].", e);
		}
	}
}
