/*
 * Process-wide singleton that holds session values (user id, device token, dynamic key) and hands
 * out ciphers plus the shared DataBuilder and DataParser. Each cipher request builds a new cipher
 * from a type and either the fixed default key or the dynamic key in effect at that moment. New
 * DataParam objects copy userId, deviceToken and CIPHER_TYPE when constructed, so later changes
 * here do not reach params already built.
 */
package com.lorrirex.common.data;

import com.lorrirex.common.cipher.AESCipher;
import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.cipher.DESCipher;
import com.lorrirex.common.cipher.DESedeCipher;
import com.lorrirex.common.cipher.NoneCipher;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.log.Logger;

public class DataManager {
	
	private static final String TAG = "Datamanager";
	private static final String DEFAULT_KEY = "YOUR_DEFAULT_KEY";
	/**
	 * Charset for URL encoding in DataBuilder and URL decoding in DataParser.
	 */
	public static final String CHARSET_NAME = "utf-8";
	/**
	 * Mutable global cipher type. DataParam copies it at construction, and the cipher getters that
	 * take no type use it.
	 */
	public static CipherType CIPHER_TYPE = CipherType.AES;

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile DataManager mInstance = null;

	private String userId = "";
	private String dynamicKey;
	private String deviceToken;

	/**
	 * Created once with the singleton; getDataBuilder and getDataParser return these same
	 * instances every time.
	 */
	private DataBuilder mDataBuilder = new DataBuilder();
	private DataParser mDataParser = new DataParser();

	private DataManager() {

	}

	/**
	 * Maps a cipher type to a new cipher built with the given key; None or any unlisted type gives
	 * NoneCipher. If construction throws, including a switch on a null type, the error is logged
	 * and NoneCipher is returned, so this never returns null.
	 */
	private BaseCipher getCipher(CipherType ctype, String key) {
		BaseCipher baseCipher = null;
		try {
			switch (ctype) {
			case DES:
				baseCipher = new DESCipher(key, false);
				break;
			case AES:
				baseCipher = new AESCipher(key, false);
				break;
			case DESede:
				baseCipher = new DESedeCipher(key, false);
				break;
			default:
				baseCipher = new NoneCipher();
				break;
			}
		} catch (Exception e) {
			Logger.e(TAG, "", e);
			baseCipher = new NoneCipher();
		}
		return baseCipher;
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each creating an instance.
	 */
	public static DataManager getInstance() {
		if (mInstance == null) {
			synchronized (DataManager.class) {
				if (mInstance == null) {
					mInstance = new DataManager();
				}
			}
		}
		return mInstance;
	}

	public DataBuilder getDataBuilder() {
		return mDataBuilder;
	}

	public DataParser getDataParser() {
		return mDataParser;
	}

	/**
	 * 获取默认的数据加密算法
	 */
	public BaseCipher getDefaultCipher() {
		return getCipher(CIPHER_TYPE, DEFAULT_KEY);
	}

	/**
	 * 获取默认的数据加密算法
	 */
	public BaseCipher getDefaultCipher(CipherType ctype) {
		return getCipher(ctype, DEFAULT_KEY);
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	/**
	 * 获取动态的数据加密算法
	 */
	public BaseCipher getDynamicCipher() {
		// Uses the global CIPHER_TYPE with the current dynamicKey, which stays null until
		// setDynamicKey is called.
		return getCipher(CIPHER_TYPE, dynamicKey);
	}

	/**
	 * 获取动态的数据加密算法
	 */
	public BaseCipher getDynamicCipher(CipherType ctype) {
		return getCipher(ctype, dynamicKey);
	}

	public String getDynamicKey() {
		return dynamicKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setDynamicKey(String dynamicKey) {
		this.dynamicKey = dynamicKey;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
