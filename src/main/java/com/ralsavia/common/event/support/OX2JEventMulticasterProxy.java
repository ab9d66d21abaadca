/*
 * Forwards listener registration and event handling unchanged to one multicaster. Proxies built
 * around the same multicaster share its listener list. The no-argument constructor gives each
 * proxy a multicaster of its own.
 */
package com.ralsavia.common.event.support;

import com.ralsavia.common.event.OX2JEvent;
import com.ralsavia.common.event.OX2JEventAdaptor;
import com.ralsavia.common.event.OX2JEventException;
import com.ralsavia.common.event.OX2JEventListener;
import com.ralsavia.common.event.multicaster.OX2JEventMulticaster;

/**
 * 多播器代理，将监听器的添加和事件的处理交给所代理的多播器。
 */
public class OX2JEventMulticasterProxy implements OX2JEventListener {

	/** 被代理的多播器。 */
	private OX2JEventMulticaster eventMulticaster = null;

	/**
	 * 构造函数。
	 * 
	 * @param eventMulticaster 多播器。
	 */
	public OX2JEventMulticasterProxy(OX2JEventMulticaster eventMulticaster) {
		this.eventMulticaster = eventMulticaster;
	}

	/**
	 * 空构造器，创建自己的多播器。
	 */
	public OX2JEventMulticasterProxy() {
		// Delegates to the other constructor, so the field is never left null on this path.
		this(new OX2JEventMulticaster());
	}

	/**
	 * 添加监听器适配器。
	 * 
	 * @param adaptor 监听器适配器。
	 */
	public void addListener(OX2JEventAdaptor adaptor) {
		eventMulticaster.addListener(adaptor);
	}

	/**
	 * 提交事件处理。
	 * 
	 * @param e 事件。
	 * @throws OX2JEventException 监听器处理异常。
	 */
	public void handleEvent(OX2JEvent e) throws OX2JEventException {
		// OX2JEventException from a listener reaches the caller unchanged.
		eventMulticaster.handleEvent(e);
	}
}
