/*
 * Stores each file transfer security level as a byte and turns a stored byte back into its level.
 */
package com.lorrirex.common.enums;

/**
 * <p>文件传输的安全等级</p>
 * 
 * <p>Lowest：不加密；Normal：默认密码加密；High：动态密码加密</p>
 */
public enum FileSecurityLevel {

	/** 最低：不加密 */
	Lowest((byte) 0),
	/** 普通：默认密码加密 */
	Normal((byte) 1),
	/** 高：动态密码加密 */
	High((byte) 2);

	private final byte value;

	private FileSecurityLevel(byte value) {
		this.value = value;
	}

	/**
	 * 根据保存的值取得安全等级
	 * 
	 * @param value 等级值
	 * @return 安全等级
	 */
	public static FileSecurityLevel valueOf(byte value) {
		// Checks each of the three levels in order; any other byte throws
		// IllegalArgumentException.
		for (FileSecurityLevel level : values()) {
			if (level.value == value) {
				return level;
			}
		}
		throw new IllegalArgumentException("Unknown security level: " + value);
	}

	public byte value() {
		return value;
	}
}
