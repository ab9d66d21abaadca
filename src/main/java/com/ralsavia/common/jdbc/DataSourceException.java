/*
 * Checked exception for pool lookup and registration failures, carrying either a message or a
 * wrapped cause.
 */
package com.ralsavia.common.jdbc;

import com.ralsavia.common.exception.OX2JException;

/**
 * 数据源异常。
 */
public class DataSourceException extends OX2JException {

	private static final long serialVersionUID = 1L;

	public DataSourceException(String message) {
		super(message);
	}

	public DataSourceException(Throwable cause) {
		super(cause);
	}
}
