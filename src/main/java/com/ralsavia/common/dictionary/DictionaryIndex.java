package com.ralsavia.common.dictionary;

/**
 * 系统字典分组接口
 */
public interface DictionaryIndex {

	/**
	 * 获取字典分组别名。
	 * 
	 * @return 分组别名
	 */
	public String getAlias();

	/**
	 * 获取字典分组名称。
	 * 
	 * @return 分组名称
	 */
	public String getName();

	/**
	 * 获取数据字典分组状态
	 * 
	 * @return 可用时返回true
	 */
	public boolean isAvailable();
}
