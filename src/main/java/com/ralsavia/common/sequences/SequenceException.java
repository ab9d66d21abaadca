/*
 * Checked exception for sequence failures, created only by wrapping a cause.
 */
package com.ralsavia.common.sequences;

import com.ralsavia.common.exception.OX2JException;

/**
 * 序列异常。
 */
public class SequenceException extends OX2JException {

	private static final long serialVersionUID = 1L;

	public SequenceException(Throwable cause) {
		super(cause);
	}
}
