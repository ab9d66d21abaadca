package com.ralsavia.common.event;

import java.util.EventObject;

/**
 * 系统事件类，继承自java事件机制。<br>
 * 本类为抽象类，由其具体子类通过继承来生成各具体事件，<br>
 * 附带上每个事件的代码信息。<br>
 * <b>使用说明：</b><br>
 * (1) 系统通过事件代码将事件和对应监听者进行关联；<br>
 * (2) 通过构造方法{@link #OX2JEvent(String, Object)}传入事件代码和事件源对象；<br>
 * 
 */
public abstract class OX2JEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** 标识事件类型的代码。 */
	private String eventCode;

	/**
	 * 构造函数。
	 * 
	 * @param eventCode 业务事件代码。
	 * @param source 产生此事件的源对象。
	 */
	public OX2JEvent(String eventCode, Object source) {
		// EventObject throws IllegalArgumentException for a null source, so every event needs a
		// non-null source.
		super(source);
		this.eventCode = eventCode;
	}

	/**
	 * 获取事件代码。
	 * 
	 * @return 返回事件代码。
	 */
	public final String getEventCode() {
		return eventCode;
	}
}
