/*
 * Reads the device's ANDROID_ID from Settings.Secure through the context's content resolver.
 */
package com.lorrirex.common.mobile;

import android.content.Context;
import android.provider.Settings;

/**
 * 手机信息工具类
 */
public class MobileUtil {

	/**
	 * 获取设备标识（ANDROID_ID），用作请求中的devicetoken
	 * 
	 * @param context 上下文
	 * @return 设备标识
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
