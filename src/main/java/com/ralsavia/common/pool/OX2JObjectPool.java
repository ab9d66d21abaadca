package com.ralsavia.common.pool;

import java.util.List;
import java.util.Map;

/**
 * 
 * 对象池管理接口
 * 
 */
public interface OX2JObjectPool {

	/**
	 * 构建工厂初始化
	 * 
	 * @throws ObjectPoolException
	 */
	void initialize() throws ObjectPoolException;

	/**
	 * 借助外部构建工厂初始化
	 * 
	 * @param builder
	 * @throws ObjectPoolException
	 */
	void initialize(OX2JObjectPoolBuilder builder) throws ObjectPoolException;

	/**
	 * 获取对象
	 * 
	 * @param id
	 *            对象池键
	 * @return
	 * @throws ObjectPoolException
	 */
	Object getObject(String id) throws ObjectPoolException;

	/**
	 * 归还对象
	 * 
	 * @param id
	 *            对象池键
	 * @param obj
	 *            代还对象
	 */
	void returnObject(String id, Object obj);

	/**
	 * 添加对象池工厂
	 * 
	 * @param factory
	 *            对象池工厂
	 */
	void addObjectPoolFactory(ObjectPoolFactory factory);

	/**
	 * 移除对象池工厂
	 * 
	 * @param id
	 */
	void removeObjectPoolFactory(String id);

	/**
	 * 直接设置构建工厂，初始化前被设置有效
	 * 
	 * @param builder
	 */
	void setBuilder(OX2JObjectPoolBuilder builder);

	/**
	 * 查看对象池状态。
	 * 
	 * @return
	 */
	List<Map<String, String>> showStatus();

	/**
	 * 关闭对象池，所有对象池清理释放
	 */
	void shut();
}
