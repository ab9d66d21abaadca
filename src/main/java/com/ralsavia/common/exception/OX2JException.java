/*
 * Checked base exception for the components; its four constructors match Exception's, so a
 * subclass can pass a message, a cause, or both.
 */
package com.ralsavia.common.exception;

/**
 * 系统异常类。<br>
 * 系统各组件受检异常的基类。
 */
public class OX2JException extends Exception {

	private static final long serialVersionUID = 1L;

	public OX2JException() {
		super();
	}

	public OX2JException(String message) {
		super(message);
	}

	public OX2JException(Throwable cause) {
		super(cause);
	}

	public OX2JException(String message, Throwable cause) {
		super(message, cause);
	}
}
