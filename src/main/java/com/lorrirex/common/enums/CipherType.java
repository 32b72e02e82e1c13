/*
 * Maps each cipher option to the byte sent in messages and the algorithm name passed to JCE.
 */
package com.lorrirex.common.enums;

/**
 * <p>加密算法的类型</p>
 * 
 * <p>value()是报文中"encrytype"的值，getName()是JCE的算法名</p>
 */
public enum CipherType {

	/** 不加密 */
	None((byte) 0, "None"),
	/** DES */
	DES((byte) 1, "DES"),
	/** AES */
	AES((byte) 2, "AES"),
	/** 3DES */
	DESede((byte) 3, "DESede");

	private final byte value;
	private final String name;

	private CipherType(byte value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * 根据报文中的值取得加密算法的类型
	 * 
	 * @param value 类型值
	 * @return 加密算法的类型
	 */
	public static CipherType valueOf(byte value) {
		// This byte overload is separate from the generated valueOf(String); it scans every
		// constant and throws for a byte none of them uses.
		for (CipherType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown cipher type: " + value);
	}

	public String getName() {
		return name;
	}

	public byte value() {
		return value;
	}
}
