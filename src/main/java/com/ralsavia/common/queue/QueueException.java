/*
 * Checked exception for queue failures, built from a message or by wrapping a cause.
 */
package com.ralsavia.common.queue;

import com.ralsavia.common.exception.OX2JException;

/**
 * 队列异常。
 */
public class QueueException extends OX2JException {

	private static final long serialVersionUID = 1L;

	public QueueException(String message) {
		super(message);
	}

	public QueueException(Throwable cause) {
		super(cause);
	}
}
