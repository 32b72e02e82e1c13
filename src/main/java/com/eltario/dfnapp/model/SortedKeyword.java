/*
 * Serializable keyword with a sort number, ordered so that higher numbers come first.
 */
package com.eltario.dfnapp.model;

import java.io.Serializable;

/**
 * 带排序的关键字实体
 *
 */
public final class SortedKeyword implements Serializable,Comparable {
	private String keyword;
	private int sortNo;
	
	public SortedKeyword(){}
	
	public SortedKeyword(String keyword,int sortNo){
		this.keyword = keyword;
		this.sortNo = sortNo;
	}
	
	public final String getKeyword() {
		return keyword;
	}

	@Override
	public final int compareTo(Object another) {
		SortedKeyword obj = (SortedKeyword)another;
		// The other's number minus this one's: for this 2 and other 5 the result is 3, so this
		// keyword sorts after the one with 5.
		return obj.sortNo - this.sortNo;
	}
	
	@Override
	public final String toString(){
		return "KeyWord " + this.keyword + ",sortNo " + this.sortNo;
	}
}
