/*
 * Holds the settings a ThreadPool reads when it is built: name prefix, whether to trim idle
 * workers, maximum workers, the start and growth count, the idle limit, and a listener template.
 * The string constructor parses its numbers from text, while the setters store values as given;
 * ThreadPool clamps them afterwards.
 */
package com.ralsavia.common.thread;

import com.ralsavia.common.util.GenericValidator;

import org.apache.log4j.Logger;

/**
 * 配置
 * 
 * 
 */
public final class ThreadParameter {

	private static final Logger LOGGER = Logger
			.getLogger(ThreadParameter.class);

	private String namePrefix;

	/**
	 * True by default, so the no-argument constructor and any text other than an exact "false"
	 * leave trimming on.
	 */
	private boolean isWashFree = true;

	private int maxCount;

	private int minCount;

	private int maxFreeCount;

	public ThreadPoolListener getThreadListener() {
		return threadListener;
	}

	public void setThreadListener(ThreadPoolListener threadListener) {
		this.threadListener = threadListener;
	}

	private ThreadPoolListener threadListener = null;

	public ThreadParameter() {

	}

	/**
	 * 
	 * @param namePrefix
	 * @param isWashFree
	 * @param maxCount
	 * @param minCount
	 * @param maxFreeCount
	 * @throws IllegalArgumentException参数异常
	 */
	public ThreadParameter(String namePrefix, String isWashFree,
			String maxCount, String minCount, String maxFreeCount) {
		// Same as the next constructor, with no listener template.
		this(namePrefix, isWashFree, maxCount, minCount, maxFreeCount, null);
	}

	/**
	 * 
	 * @param namePrefix
	 * @param isWashFree
	 * @param maxCount
	 * @param minCount
	 * @param maxFreeCount
	 * @throws IllegalArgumentException参数异常
	 */
	public ThreadParameter(String namePrefix, String isWashFree,
			String maxCount, String minCount, String maxFreeCount,
			ThreadPoolListener threadListener) {
		// If any count fails GenericValidator.verifyInt, the constructor throws
		// IllegalArgumentException before any field is set.
		if (!GenericValidator.verifyInt(maxCount)
				|| !GenericValidator.verifyInt(minCount)
				|| !GenericValidator.verifyInt(maxFreeCount)) {
			throw new IllegalArgumentException("[ThreadParameter] 参数异常。");
		}
		this.namePrefix = namePrefix;
		// Only the exact lowercase text "false" turns trimming off; "FALSE" or "no" keep it on,
		// and a null value throws NullPointerException.
		if ("false".compareTo(isWashFree) == 0) {
			this.isWashFree = false;
		}
		this.maxCount = Integer.parseInt(maxCount);
		this.minCount = Integer.parseInt(minCount);
		this.maxFreeCount = Integer.parseInt(maxFreeCount);
		this.threadListener = threadListener;
	}

	/**
	 * Logs the values as stored, before any clamping that ThreadPool applies.
	 */
	public void print() {
		LOGGER.info("###==线程池配置");
		LOGGER.info("==>>>前缀:" + this.getNamePrefix());
		LOGGER.info("==>>>最大线程数:" + this.getMaxCount());
		LOGGER.info("==>>>最小线程数:" + this.getMinCount());
		LOGGER.info("==>>>最大空闲线程数:" + this.getMaxFreeCount());
		LOGGER.info("==>>>是否检测多余线程:" + this.isWashFree());
	}

	public String getNamePrefix() {
		return namePrefix;
	}

	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	public boolean isWashFree() {
		return isWashFree;
	}

	public void setWashFree(boolean isWashFree) {
		this.isWashFree = isWashFree;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getMinCount() {
		return minCount;
	}

	public void setMinCount(int minCount) {
		this.minCount = minCount;
	}

	public int getMaxFreeCount() {
		return maxFreeCount;
	}

	public void setMaxFreeCount(int maxFreeCount) {
		this.maxFreeCount = maxFreeCount;
	}

}
