/*
 * Wraps the pool manager's failures: a missing builder, class loading or instantiation errors, and
 * errors raised while borrowing an object.
 */
package com.ralsavia.common.pool;

import com.ralsavia.common.exception.OX2JException;

/**
 * 对象池异常
 * 
 */
public class ObjectPoolException extends OX2JException {

	private static final long serialVersionUID = 1L;

	public ObjectPoolException() {
		super();
	}

	public ObjectPoolException(final String message) {
		super(message);
	}

	public ObjectPoolException(final Throwable e) {
		super(e);
	}

	public ObjectPoolException(final String message, final Throwable e) {
		super(message, e);
	}

}
