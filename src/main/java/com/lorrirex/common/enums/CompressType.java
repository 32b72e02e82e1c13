/*
 * Pairs each compression option with its message byte and looks constants up from that byte.
 */
package com.lorrirex.common.enums;

/**
 * <p>文件数据压缩类型</p>
 * 
 * <p>value()是报文中"compresstype"的值</p>
 */
public enum CompressType {

	/** 不压缩 */
	None((byte) 0),
	/** Zip压缩 */
	Zip((byte) 1);

	private final byte value;

	private CompressType(byte value) {
		this.value = value;
	}

	/**
	 * 根据报文中的值取得压缩类型
	 * 
	 * @param value 类型值
	 * @return 压缩类型
	 */
	public static CompressType valueOf(byte value) {
		// Linear scan over the two constants; an unmatched byte throws IllegalArgumentException.
		for (CompressType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown compress type: " + value);
	}

	public byte value() {
		return value;
	}
}
