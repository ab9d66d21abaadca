package com.ralsavia.common.event;

import com.ralsavia.common.event.multicaster.OX2JEventMulticaster;
import com.ralsavia.common.event.support.OX2JEventMulticasterProxy;

/**
 * 系统多播器支持类。<br>
 * <b>使用说明：</b><br>
 * (1) 适用于业务多播器的建立；<br>
 * (2) 通过调用{@link #handleEvent(String)}提交业务事件，事件提交后将被对应监听器处理；
 * 
 */
public abstract class OX2JAbstractEventMulticasterSupport extends
		OX2JEventMulticasterProxy {

	/**
	 * 构造函数。
	 * 
	 * @param eventMulticaster 多播器。
	 */
	public OX2JAbstractEventMulticasterSupport(
			OX2JEventMulticaster eventMulticaster) {
		super(eventMulticaster);
	}

	/**
	 * 空构造器。
	 */
	public OX2JAbstractEventMulticasterSupport() {
		super();
	}

	/**
	 * 以本对象为事件源构建业务事件并提交处理。
	 * 
	 * @param eventCode 针对{@link OX2JEvent#getEventCode()}。
	 * @throws OX2JEventException 业务多播器执行业务中本身的异常，或者监听器异常。
	 * @see OX2JEventMulticasterProxy#handleEvent(OX2JEvent)
	 */
	public void handleEvent(String eventCode) throws OX2JEventException {
		// This multicaster becomes the event source, so listeners cannot receive business data
		// this way. DictionaryFactory builds its own event to carry an alias.
		OX2JEvent event = new DefaultOX2JEvent(eventCode, this);
		super.handleEvent(event);
	}

	/**
	 * 默认业务多播事件。
	 */
	protected class DefaultOX2JEvent extends OX2JEvent {

		private static final long serialVersionUID = 1L;

		/**
		 * 构造函数。
		 * 
		 * @param eventCode 针对{@link OX2JEvent#getEventCode()}。
		 * @param source 产生此事件的源对象。
		 */
		public DefaultOX2JEvent(String eventCode, Object source) {
			super(eventCode, source);
		}
	}
}
