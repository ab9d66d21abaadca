/*
 * Checked exception for dictionary failures, created only by wrapping a cause.
 */
package com.ralsavia.common.dictionary;

import com.ralsavia.common.exception.OX2JException;

/**
 * 数据字典异常。
 */
public class DictionaryException extends OX2JException {

	private static final long serialVersionUID = 1L;

	public DictionaryException(Throwable cause) {
		super(cause);
	}
}
