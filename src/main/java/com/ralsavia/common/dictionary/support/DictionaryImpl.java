/*
 * Mutable holder for one dictionary item. Each setter stores a value that the matching Dictionary
 * getter returns unchanged. Fields stay null, or false for visibility, until set.
 */
package com.ralsavia.common.dictionary.support;

import com.ralsavia.common.dictionary.Dictionary;

/**
 * 系统字典项
 */
public class DictionaryImpl implements Dictionary {

	private String dictCode = null;

	private String dictValue = null;

	private String indexAlias = null;

	/**
	 * Only this class exposes visibility; the Dictionary interface has no accessor for it.
	 */
	private boolean visible = false;

	private String pinyin = null;

	public String getDictCode() {
		return dictCode;
	}

	public void setDictCode(String dictCode) {
		this.dictCode = dictCode;
	}

	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}

	public String getIndexAlias() {
		return indexAlias;
	}

	public void setIndexAlias(String indexAlias) {
		this.indexAlias = indexAlias;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getPYCode() {
		return pinyin;
	}

	/**
	 * Stores the value getPYCode returns; both use the pinyin field.
	 */
	public void setPYCode(String pinyin) {
		this.pinyin = pinyin;
	}
}
