package com.ralsavia.common.event;

import com.ralsavia.common.exception.OX2JException;

/**
 * 系统事件机制异常类。<br>
 * 本类是事件机制相关异常的类，继承自系统异常类<code>OX2JException</code>。<br>
 * <b>使用说明：</b><br>
 * (1) 适用于事件相关异常的抛出；<br>
 * 
 */
public class OX2JEventException extends OX2JException {

	private static final long serialVersionUID = 1L;

	/**
	 * 空构造器。
	 */
	public OX2JEventException() {
		// Each constructor hands its arguments straight to OX2JException, so message and cause
		// handling follow that class.
		super();
	}

	/**
	 * 构造函数。
	 * 
	 * @param cause 异常的起因。
	 * @see OX2JException#OX2JException(Throwable)
	 */
	public OX2JEventException(Throwable cause) {
		// Wraps a listener or multicaster failure and keeps the original as the cause.
		super(cause);
	}

	/**
	 * 构造函数。根据指定信息<code>message</code>构建异常实例。
	 * 
	 * @param message 具体异常消息，提供提示。
	 * @see OX2JException#OX2JException(String)
	 */
	public OX2JEventException(String message) {
		super(message);
	}

	/**
	 * 构造函数。根据指定信息<code>message</code>和起因构建异常实例。
	 * 
	 * @param message 具体异常消息，提供提示。
	 * @param cause 异常的起因。
	 * @see OX2JException#OX2JException(String, Throwable)
	 */
	public OX2JEventException(String message, Throwable cause) {
		super(message, cause);
	}
}
