package com.eltario.dfnapp.model;

/**
 * 字符串二元组
 *
 */
public final class StringPair {
	private String first;
	private String second;
	
	public StringPair(){}
	
	public StringPair(String f, String s){
		this.first = f;
		this.second = s;
	}
	
	public final String getSecond() {
		return second;
	}
	public final void setSecond(String second) {
		this.second = second;
	}
}
