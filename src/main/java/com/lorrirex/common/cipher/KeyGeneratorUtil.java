package com.lorrirex.common.cipher;

import android.util.Base64;

import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.log.Logger;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/** 
 * <p>生成各种算法的密码</p>
 */ 
public class KeyGeneratorUtil {
	private static final String TAG = "KeyGeneratorUtil";// 打印日志用的标记

	/**
	 * <p>生成各种算法的密码（使用默认的密码长度）</p>
	 * 
	 * @param cipherType  [加密算法的类型]
	 * @return String     [使用Base64编码的密码字符串]
	 */
	public static String generateBase64Key(CipherType cipherType) {
		// This empty string is returned when the algorithm is unknown.
		String keyStr = "";

		try {
			KeyGenerator kg = KeyGenerator.getInstance(cipherType.getName());// 实例化密钥生成器
			SecretKey secretKey = kg.generateKey();// 生成密钥
			byte[] keyBytes = secretKey.getEncoded();// 获得密钥的encoded形式
			// Meant for the cipher constructors with isBase64Key set to true. The line breaks that
			// Base64.DEFAULT adds are accepted when decoding.
			keyStr = Base64.encodeToString(keyBytes, Base64.DEFAULT);// base64
		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, "", e);
		}
		
		return keyStr;
	}

	/**
	 * <p>生成各种算法的密码（使用指定的密码长度）</p>
	 * 
	 * @param cipherType  [加密算法的类型]
	 * @param keyLength   [密码长度]
	 * @return String     [使用Base64编码的密码字符串]
	 */
	public static String generateBase64Key(CipherType cipherType, int keyLength) {
		String keyStr = "";

		try {
			KeyGenerator kg = KeyGenerator.getInstance(cipherType.getName());// 实例化密钥生成器
			// An unsupported length throws InvalidParameterException, which is not caught here and
			// reaches the caller.
			kg.init(keyLength);
			SecretKey secretKey = kg.generateKey();// 生成密钥
			byte[] keyBytes = secretKey.getEncoded();// 获得密钥的encoded形式
			keyStr = Base64.encodeToString(keyBytes, Base64.DEFAULT);// base64
		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, "", e);
		}

		return keyStr;
	}

	/**
	 * <p>生成各种算法的密码（使用默认的密码长度）</p>
	 * 
	 * @param cipherType  [加密算法的类型]
	 * @return SecretKey  [密码]
	 */
	public static SecretKey generateKey(CipherType cipherType) {
		// Null is returned when the algorithm is unknown.
		SecretKey secretKey = null;

		try {
			KeyGenerator kg = KeyGenerator.getInstance(cipherType.getName());// 实例化密钥生成器
			secretKey = kg.generateKey();// 生成密钥
		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, "", e);
		}
		
		return secretKey;
	}

	/**
	 * <p>生成各种算法的密码（使用指定的密码长度）</p>
	 * 
	 * @param cipherType  [加密算法的类型]
	 * @param keyLength   [密码长度]
	 * @return SecretKey  [密码]
	 */
	public static SecretKey generateKey(CipherType cipherType, int keyLength) {
		SecretKey secretKey = null;

		try {
			KeyGenerator kg = KeyGenerator.getInstance(cipherType.getName());// 实例化密钥生成器
			// As above, an unsupported length is not caught here.
			kg.init(keyLength);
			secretKey = kg.generateKey();// 生成密钥
		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, "", e);
		}
		
		return secretKey;
	}
}
