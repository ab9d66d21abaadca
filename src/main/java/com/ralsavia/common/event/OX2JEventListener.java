package com.ralsavia.common.event;

/**
 * 事件多播监听器接口。<br>
 * 定义了处理多播事件的接口方法。<br>
 * <b>使用说明：</b><br>
 * (1) 实现<code>handleEvent</code>方法来对事件进行处理。<br>
 * 
 */
public interface OX2JEventListener {

	/**
	 * 事件处理方法。
	 * 
	 * @param e 从源多播器传来的事件。
	 * @throws OX2JEventException 事件处理过程中出现异常。
	 */
	public void handleEvent(OX2JEvent e) throws OX2JEventException;

}
