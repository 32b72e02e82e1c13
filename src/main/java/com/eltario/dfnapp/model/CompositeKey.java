/*
 * Serializable key built from type, year, code and serial; the two-argument constructor sets only
 * code and serial.
 */
package com.eltario.dfnapp.model;

import java.io.Serializable;

/**
 * 组合键
 *
 */
public final class CompositeKey implements Serializable {
	private String type;
	private String year;
	private String code;
	private String serial;
	
	public CompositeKey(){}
	
	public CompositeKey(String code,String serial){
		this.code = code;
		this.serial = serial;
	}

	public final String getCode() {
		return code;
	}
	
	public final String getSerial(){
		return serial;
	}
	
	/**
	 * Joins the parts with underscores in the order type, year, code, serial; a null part prints
	 * as the text null.
	 */
	@Override
	public final String toString(){
		return type + "_" + year + "_" + code + "_" + serial;
	}
}
