/*
 * Leaves text unchanged: with type None, encrypt and decrypt return their input.
 */
package com.lorrirex.common.cipher;

import com.lorrirex.common.enums.CipherType;

/**
 * <p>不使用加密处理</p>
 */
public class NoneCipher extends BaseCipher {
	
	/**
	 * <p>构造器</p>
	 */
	public NoneCipher() {
		super(CipherType.None);
	}
}
