/*
 * Unchecked exception carrying only a message, used for component state errors.
 */
package com.ralsavia.common.exception;

/**
 * 系统运行时异常类，用于组件状态错误等情况。
 */
public class OX2JRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public OX2JRuntimeException(String message) {
		super(message);
	}
}
