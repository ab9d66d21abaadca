/*
 * Holds one dictionary group's alias, name and availability, filled through the constructor, the
 * setters, or a row map whose status value decides availability.
 */
package com.ralsavia.common.dictionary.support;

import com.ralsavia.common.dictionary.DictionaryIndex;

import java.util.Map;

/**
 * 数据字典分组实现类。
 */
public class DictionaryIndexImpl implements DictionaryIndex {

	/** 字典分组的别名。 */
	private String alias = null;

	/** 字典分组的名称。 */
	private String name = null;

	/** 字典状态，true-可用，false-不可用。 */
	private boolean available = false;

	public DictionaryIndexImpl(String alias, String name, boolean available) {
		super();
		this.alias = alias;
		this.name = name;
		this.available = available;
	}

	/**
	 * Leaves alias and name null and the group unavailable until the setters run.
	 */
	public DictionaryIndexImpl() {
		super();
	}

	/**
	 * Reads the keys alias, name and status. A status of "0" makes the group available and any
	 * other string leaves it unavailable. A map without status throws a NullPointerException from
	 * compareTo.
	 */
	public DictionaryIndexImpl(Map<String, Object> data) {
		super();
		this.alias = (String) data.get("alias");
		this.name = (String) data.get("name");

		// 状态为"0"时表示可用
		if ("0".compareTo((String) data.get("status")) == 0) {
			available = true;
		}
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public String getAlias() {
		return alias;
	}

	public String getName() {
		return name;
	}

	public boolean isAvailable() {
		return available;
	}
}
