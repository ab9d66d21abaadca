/*
 * Dispatches each event to the registered adaptors whose code equals the event's code, in the
 * order they were added, and turns a listener's runtime failure into a checked OX2JEventException.
 * The copy-on-write list lets adaptors be added while a dispatch is running; the running loop
 * keeps its snapshot.
 */
package com.ralsavia.common.event.multicaster;

import com.ralsavia.common.event.OX2JEvent;
import com.ralsavia.common.event.OX2JEventAdaptor;
import com.ralsavia.common.event.OX2JEventException;
import com.ralsavia.common.event.OX2JEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 系统事件多播器。<br>
 * 将事件按事件代码交给对应的监听器适配器处理。
 */
public class OX2JEventMulticaster implements OX2JEventListener {

	/** 监听器适配器，按添加顺序保存。 */
	private List<OX2JEventAdaptor> adaptors = new CopyOnWriteArrayList<OX2JEventAdaptor>();

	/**
	 * 添加监听器适配器。
	 * 
	 * @param adaptor 监听器适配器。
	 */
	public void addListener(OX2JEventAdaptor adaptor) {
		adaptors.add(adaptor);
	}

	/**
	 * 将事件按添加顺序交给事件代码相同的监听器处理。
	 * 
	 * @param e 事件。
	 * @throws OX2JEventException 监听器处理异常。
	 */
	public void handleEvent(OX2JEvent e) throws OX2JEventException {
		for (OX2JEventAdaptor adaptor : adaptors) {
			// The event's code is the receiver of equals, so an adaptor with a null code never
			// matches.
			if (e.getEventCode().equals(adaptor.getEventCode())) {
				try {
					adaptor.doEvent(e);
				} catch (RuntimeException ex) {
					// Throwing ends the loop, so adaptors after the failing one do not see the
					// event.
					throw new OX2JEventException(ex);
				}
			}
		}
	}
}
