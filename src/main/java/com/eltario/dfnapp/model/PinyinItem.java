/*
 * Pairs a pinyin string with a data map so entries can be sorted by pinyin.
 */
package com.eltario.dfnapp.model;

import java.util.HashMap;

/**
 * 拼音检索项数据实体
 *
 */
public final class PinyinItem implements Comparable {
	private String pinyin;
	private HashMap data;

	public final String getPinyin() {
		return pinyin;
	}

	public final void setData(HashMap data) {
		this.data = data;
	}

	public final void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public final HashMap getData() {
		return data;
	}

	/**
	 * Orders items by String.compareTo of their pinyin, so bei sorts before shang; both items need
	 * a non-null pinyin.
	 */
	@Override
	public final int compareTo(Object another) {
		PinyinItem obj = (PinyinItem) another;
		return this.pinyin.compareTo(obj.pinyin);
	}

	@Override
	public final String toString() {
		// The dealer text is read from data under DLR_FULL_NAME, so data must be set first.
		return "pinyin is " + this.pinyin + " dlr is " + (String) data.get("DLR_FULL_NAME");
	}
}
