package com.ralsavia.common.event;

/**
 * 监听器适配器，作为适配器模式的接口。<br>
 * 实现类中的方法{@link #doEvent(OX2JEvent)}用来进行业务型监听。<br>
 * <br>
 * <b>使用说明：</b><br>
 * <br>
 * (1) 用于系统的业务多播器中；<br>
 * <br>
 * (2) 实现本接口，实现{@link #doEvent(OX2JEvent)}与{@link #getEventCode()}方法；<br>
 * <br>
 * (3) 当多播器产生对应代码事件后，则将事件提交给监听器处理{@link #doEvent(OX2JEvent)}；<br>
 */
public interface OX2JEventAdaptor {

	/**
	 * 本方法用于获取此监听器对应的事件代码。
	 * 
	 * @return 返回事件代码。
	 */
	public String getEventCode();

	/**
	 * 进行本监听器所对应事件代码的事件处理。
	 * 
	 * @param e 事件
	 * @throws OX2JEventException 事件处理异常。
	 */
	public void doEvent(OX2JEvent e) throws OX2JEventException;
}
