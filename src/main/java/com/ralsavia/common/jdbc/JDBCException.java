/*
 * Checked exception for statement failures; JdbcTempletImpl always gives it a message naming the
 * SQL or alias, plus the cause.
 */
package com.ralsavia.common.jdbc;

import com.ralsavia.common.exception.OX2JException;

/**
 * 数据库访问异常。
 */
public class JDBCException extends OX2JException {

	private static final long serialVersionUID = 1L;

	public JDBCException(String message) {
		super(message);
	}

	public JDBCException(String message, Throwable cause) {
		super(message, cause);
	}
}
