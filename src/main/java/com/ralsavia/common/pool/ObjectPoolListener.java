package com.ralsavia.common.pool;

/**
 * 
 * 对象池监听器
 * 
 */
public interface ObjectPoolListener {

	/**
	 * 
	 * 当池状态改变时，对象池触发该接口执行通知
	 * 
	 * @param id
	 *            对象池ID
	 * @param active
	 *            对象池是否有效
	 * @param opt
	 *            0-初始化 1-关闭 2-借阅 3-归还
	 * @param numActive
	 *            激活对象数
	 * @param numIdle
	 *            隐藏中对象数
	 */
	void statusChange(String id, boolean active, String opt, int numActive, int numIdle);

}
