/*
 * 路由服务器替身（stubs/）的用户会话：登录时发给客户端的动态密钥和会话的有效期。
 */
package com.eltario.router;

import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.enums.CipherType;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户会话。一个用户在运行期间只有一个动态密钥：
 * 会话过期后重新登录仍用原密钥（RouterRequester 和 ReloginTask 重新登录后不更换密钥）。
 */
final class RouterSessions {

	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	/** 动态密钥按 utf-8 字节作 AES 密钥，16 个字符即 128 位 */
	private static final int KEY_LENGTH = 16;

	private final SecureRandom random = new SecureRandom();
	private final long timeoutMillis;
	private final Map<String, String> keys = new HashMap<String, String>();
	private final Map<String, Long> lastAccess = new HashMap<String, Long>();

	RouterSessions(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * 登录：开始或延续会话，返回动态密钥
	 */
	String open(String userId) {
		String key = keys.get(userId);
		if (key == null) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < KEY_LENGTH; i++) {
				builder.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
			}
			key = builder.toString();
			keys.put(userId, key);
		}
		lastAccess.put(userId, System.currentTimeMillis());
		return key;
	}

	/**
	 * 会话有效时刷新其时间并返回 true；没有登录或已过期返回 false
	 */
	boolean touch(String userId) {
		Long last = lastAccess.get(userId);
		long now = System.currentTimeMillis();
		if (last == null || now - last > timeoutMillis) {
			return false;
		}
		lastAccess.put(userId, now);
		return true;
	}

	/**
	 * 用户动态密钥的加密算法；用户从未登录时为 null
	 */
	BaseCipher cipher(String userId, CipherType cipherType) throws UnsupportedEncodingException {
		String key = keys.get(userId);
		return key == null ? null : RouterPacket.cipher(cipherType, key);
	}
}
