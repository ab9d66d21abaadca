package com.ralsavia.common.pool;

import java.util.List;
import java.util.Map;

/**
 * 
 * 构建对象池接口
 * 
 */
public interface OX2JObjectPoolBuilder {

	/**
	 * 构建后的对象池列表 <code>
	 * [
	 *    {"id" : "xxx", "class" : "xxx", "initIdle" : "xxx", "maxIdle" : "xxx", "listener" : "xxx"},
	 *    {"id" : "xxx", "class" : "xxx", "initIdle" : "xxx", "maxIdle" : "xxx", "listener" : "xxx"}
	 * ]
	 * </code>
	 * 
	 * @return
	 * @throws ObjectPoolException
	 */
	List<Map<String, String>> build() throws ObjectPoolException;
}
