/*
 * Immutable value for one stored cipher key. It holds the cipher type as both a byte value and a
 * name, the Base64 key text and its creation time. All four are fixed at construction and read
 * only through getters.
 */
package com.eltario.dfnapp.entity;

import java.util.Date;

/**
 * 加密密钥记录（表T_Table_cipher_key_generater的一行）
 */
public final class CipherKey {
	private final byte typeValue;   // 加密类型值，CipherType.value()
	private final String typeName;  // 加密类型名，CipherType.getName()
	private final String key;       // Base64编码的密钥
	private final Date createTime;  // 生成时间

	public CipherKey(byte typeValue, String typeName, String key, Date createTime) {
		this.typeValue = typeValue;
		this.typeName = typeName;
		this.key = key;
		this.createTime = createTime;
	}

	public final byte getTypeValue() {
		return typeValue;
	}

	public final String getTypeName() {
		return typeName;
	}

	public final String getKey() {
		return key;
	}

	public final Date getCreateTime() {
		return createTime;
	}
}
