/*
 * Wraps javax.crypto Cipher for string encryption. A subclass fixes the algorithm type and key;
 * encrypt turns UTF-8 text into Base64 ciphertext, and decrypt reverses it. Type None skips all
 * work and returns the input unchanged. A new Cipher is obtained on each call, so an instance
 * holds only the type and the key.
 */
package com.lorrirex.common.cipher;

import android.util.Base64;

import com.lorrirex.common.enums.CipherType;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>加密解密算法类的公共基类</p>
 */
public abstract class BaseCipher {

	/**
	 * Charset for turning a text key into bytes and for plaintext in both directions.
	 */
	public static final String CHARSET_NAME = "utf-8";
	
	/**
	 * <p>加密算法的类型</p>
	 */
	private CipherType cipherType;

	/**
	 * <p>密码的Key</p>
	 */
	private SecretKey secretKey = null;

	/**
	 * <p>构造器</p>
	 * 
	 * <p>不进行加密解密处理</p>
	 * 
	 * @param cipherType  [加密算法的类型]
	 */
	protected BaseCipher(CipherType cipherType) {
		this.cipherType = cipherType;
	}

	/**
	 * <p>构造器</p>
	 * 
	 * @param cipherType  [加密算法的类型]
	 * @param key         [加密密码]
	 * @param isBase64Key [加密密码是Base64编码的字符串]
	 * @throws UnsupportedEncodingException
	 */
	protected BaseCipher(CipherType cipherType, String key, boolean isBase64Key) throws UnsupportedEncodingException {
		this.cipherType = cipherType;
		// With type None the key is ignored and secretKey stays null; encrypt and decrypt never
		// reach it for None.
		if (cipherType != CipherType.None) {
			// A Base64 key is decoded to raw bytes; otherwise the key text's UTF-8 bytes are the
			// key, so their length must suit the algorithm.
			byte[] keyBytes = isBase64Key ? Base64.decode(key, Base64.DEFAULT) : key.getBytes(CHARSET_NAME);
			this.secretKey = new SecretKeySpec(keyBytes, cipherType.getName());
		}
	}

	/**
	 * <p>构造器</p>
	 * 
	 * @param cipherType  [加密算法的类型]
	 * @param secretKey   [密码]
	 */
	protected BaseCipher(CipherType cipherType, SecretKey secretKey) {
		this.cipherType = cipherType;
		this.secretKey = secretKey;
	}

	/**
	 * <p>解密指定字符串</p>
	 * 
	 * @param ciphertext     [密文]
	 * @return String        [明文]
	 * @throws UnsupportedEncodingException
	 */
	public String decrypt(String ciphertext) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String str = ciphertext;
		if (cipherType != CipherType.None) {
			// Only the algorithm name is given, so the provider's default mode and padding apply
			// to both directions.
			Cipher cipher = Cipher.getInstance(cipherType.getName());
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] byteAfter = cipher.doFinal(Base64.decode(ciphertext, Base64.DEFAULT));
			str = new String(byteAfter, CHARSET_NAME);
		}
		return str;
	}

	/** 
	 * <p>加密特定字符串</p>
	 * 
	 * @param plaintext      [明文]
	 * @return String        [密文]
	 * @throws UnsupportedEncodingException
	 */
	public String encrypt(String plaintext) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String str = plaintext;
		if (cipherType != CipherType.None) {
			Cipher cipher = Cipher.getInstance(cipherType.getName());
			byte[] byteBefore = plaintext.getBytes(CHARSET_NAME);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] byteAfter = cipher.doFinal(byteBefore);
			// Base64.DEFAULT inserts line breaks into long output; Base64.decode in decrypt
			// accepts them.
			str = Base64.encodeToString(byteAfter, Base64.DEFAULT);
		}
		return str;
	}
}
