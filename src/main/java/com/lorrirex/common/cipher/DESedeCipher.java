package com.lorrirex.common.cipher;

import com.lorrirex.common.enums.CipherType;

import java.io.UnsupportedEncodingException;

/**
 * <p>3DES加密解密算法</p>
 */
public class DESedeCipher extends BaseCipher {
	
	/**
	 * <p>构造器</p>
	 * 
	 * @param key         [加密密码]
	 * @param isBase64Key [加密密码是Base64编码的字符串]
	 * @throws UnsupportedEncodingException
	 */
	public DESedeCipher(String key, boolean isBase64Key)  throws UnsupportedEncodingException {
		// The key length must be one DESede accepts, or encrypt and decrypt throw
		// InvalidKeyException.
		super(CipherType.DESede, key, isBase64Key);
	}
}
