/*
 * Holds two strings; first is set only through the constructor and has no getter, while second can
 * be read and replaced.
 */
package com.eltario.dfnapp.model;

/**
 * 字符串二元组
 *
 */
public final class StringPair {
	private String first;
	private String second;
	
	public StringPair(){}
	
	public StringPair(String first, String second){
		this.first = first;
		this.second = second;
	}
	
	public final String getSecond() {
		return second;
	}
	public final void setSecond(String second) {
		this.second = second;
	}
}
