package com.ralsavia.common.dictionary;

/**
 * 系统字典项接口
 */
public interface Dictionary {

	/**
	 * 获取字典项所属分组(索引)的别名。
	 * 
	 * @return 分组别名。
	 */
	public String getIndexAlias();

	/**
	 * Returns the code (key) that identifies this item within its group.
	 */
	public String getDictCode();

	/**
	 * 获取字典项所对应的代码(键)的值。
	 * 
	 * @return 字典内容。
	 */
	public String getDictValue();

	/**
	 * 获取字典项名称所对应的拼音。
	 * 
	 * @return 返回字典项名称所对应的拼音。
	 */
	public String getPYCode();

}
