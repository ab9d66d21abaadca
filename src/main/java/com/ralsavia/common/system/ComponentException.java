/*
 * Checked exception for component load and unload failures, built from a message or a wrapped
 * cause.
 */
package com.ralsavia.common.system;

import com.ralsavia.common.exception.OX2JException;

/**
 * 组件加载、卸载异常。
 */
public class ComponentException extends OX2JException {

	private static final long serialVersionUID = 1L;

	public ComponentException(String message) {
		super(message);
	}

	public ComponentException(Throwable cause) {
		super(cause);
	}
}
