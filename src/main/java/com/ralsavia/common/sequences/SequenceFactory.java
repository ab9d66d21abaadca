package com.ralsavia.common.sequences;

/**
 * <p>
 * Title: <em>序列工厂</em>
 * </p>
 * <p>
 * Description: <em>向外部提供生成序列号的快速方法</em>
 * </p>
 * <p>
 * <code><pre>
 * SequenceFactory.getNextStringValue(alias);
 * SequenceFactory.getNextNumberValue(alias);
 * </pre>
 * </code>
 * </p>
 * 
 *
 */
public abstract class SequenceFactory {

	/**
	 * Bound when the class loads, possibly before the manager is initialized; calls made before
	 * that fail in getSequence.
	 */
	private static SequenceManager manager = SequenceManager.getSequenceManager();
	
	/**
	 * <p>
	 * Description: <em>获取下一文本序列号</em>
	 * </p>
	 * <p>
	 * 
	 * @param alias 别名
	 * 
	 * @return 下一序列号
	 */
	public static String getNextStringValue(String alias) {
		return (String) manager.getSequence(alias).getNextValue();
	}

	/**
	 * <p>
	 * Description: <em>获取下一数值序列号</em>
	 * </p>
	 * <p>
	 * 
	
	 * @param alias 别名
	 * @return 下一数值序列号
	 */
	public static long getNextNumberValue(String alias) {
		// Parses the whole formatted string, so this works only when the output is all digits.
		// Unformatted, loop count 3 and value 101 give "03101", parsed as 3101.
		return Long.parseLong((String) manager.getSequence(alias).getNextValue());
	}
}
