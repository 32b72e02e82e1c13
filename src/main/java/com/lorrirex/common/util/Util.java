package com.lorrirex.common.util;

import android.os.Looper;

/**
 * 通用工具类
 */
public class Util {

	/**
	 * 字符串是否为null或空串
	 * 
	 * @param str 字符串
	 * @return null或空串时返回true
	 */
	public static boolean isNullOrEmpty(String str) {
		// A whitespace-only string does not count as empty.
		return str == null || str.length() == 0;
	}

	/**
	 * 当前线程是否是UI（主）线程
	 * 
	 * @return 是UI线程时返回true
	 */
	public static boolean isUiThread() {
		// False on threads without a Looper, since myLooper() then returns null.
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
