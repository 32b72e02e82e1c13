package com.lorrirex.common.cipher;

import com.lorrirex.common.enums.CipherType;

import java.io.UnsupportedEncodingException;

import javax.crypto.SecretKey;

/**
 * <p>AES加密解密算法</p>
 */
public class AESCipher extends BaseCipher {
	
	/**
	 * <p>构造器</p>
	 * 
	 * @param key         [加密密码]
	 * @param isBase64Key [加密密码是Base64编码的字符串]
	 * @throws UnsupportedEncodingException
	 */
	public AESCipher(String key, boolean isBase64Key) throws UnsupportedEncodingException {
		// The key text becomes a SecretKeySpec; BaseCipher describes how it is decoded.
		super(CipherType.AES, key, isBase64Key);
	}

	/**
	 * <p>构造器</p>
	 * 
	 * @param secretKey         [密码]
	 */
	public AESCipher(SecretKey secretKey) {
		// Takes a ready key, for example from KeyGeneratorUtil.generateKey.
		super(CipherType.AES, secretKey);
	}
}
