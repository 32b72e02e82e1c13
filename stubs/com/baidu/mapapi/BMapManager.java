// Stand-in for the Baidu map SDK (stubs/): the map engine manager. There is no key server: a key that is not
// empty is granted (permission state 0, told on the main thread).
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 地图引擎管理
 */
public class BMapManager {

	/**
	 * key为空时的授权失败码
	 */
	private static final int PERMISSION_NO_KEY = 300;

	public BMapManager(Context context) {
	}

	/**
	 * 用key初始化引擎，授权结果回调listener
	 */
	public boolean init(String key, final MKGeneralListener listener) {
		final int permission = TextUtils.isEmpty(key) ? PERMISSION_NO_KEY : 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPermissionState(permission);
			}
		});
		return true;
	}
}
