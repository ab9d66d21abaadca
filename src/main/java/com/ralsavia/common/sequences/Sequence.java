package com.ralsavia.common.sequences;

/**
 * 
 * <p>
 * Title: <em>序列接口</em>
 * </p>
 * <p>
 * Description: <em>此接口被控制层调用，简述用法如下，以生成下一序列号为例</em>
 * </p>
 * <p>
 * <code><pre>
 * Sequence seq = SequenceManager.getSequenceManager().getSequence(alias);
 * String seqno = (String) seq.getNextValue();
 * System.out.println(String.format(&quot;序列号：%s&quot;, seqno));
 * </pre></code>
 * </p>
 * 
 *
 */
public interface Sequence {

	/**
	 * <p>
	 * Description: <em>取别名信息</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 别名信息
	 */
	public String getAlias();
	
	/**
	 * <p>
	 * Description: <em>取值类型</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 值类型
	 */
	public String getValueType();
	
	/**
	 * <p>
	 * Description: <em>取下一序列值</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 下一序列值
	 */
	public Object getNextValue();
	
	/**
	 * <p>
	 * Description: <em>取当前值</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 当前值
	 */
	public Object getCurrentValue();
	
	/**
	 * <p>
	 * Description: <em>取步长</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 序列步长
	 */
	public long getStep();
	
	/**
	 * <p>
	 * Description: <em>取循环数值</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 循环数值
	 */
	public double getLoopValue();
	
	/**
	 * <p>
	 * Description: <em>取后缀</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 后缀
	 */
	public String getSuffix();
	
	/**
	 * <p>
	 * Description: <em>取前缀</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 前缀
	 */
	public String getPrefix();
	
	/**
	 * <p>
	 * Description: <em>是否格式化</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return true格式化，其它值不进行格式化
	 */
	public boolean isFormat();

	/**
	 * <p>
	 * Description: <em>获取掩码代码</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 掩码代码
	 */
	public String getMaskcode();
	
	/**
	 * <p>
	 * Description: <em>获取可用状态</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 可用状态
	 */
	public boolean isAvailable();
	
	/**
	 * <p>
	 * Description: <em>获取序列名称</em>
	 * </p>
	 * <p>
	 * 
	
	 * @return 序列名称
	 */
	public String getName();
	
	/**
	 * <p>
	 * Description: <em>序列销毁</em>
	 * </p>
	 * <p>
	 * 
	
	 */
	public void destroy();
}
