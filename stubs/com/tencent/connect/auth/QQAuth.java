// Stand-in for the Tencent QQ SDK (stubs/): the app's registration with QQ, made once with its app id.
package com.tencent.connect.auth;

import android.content.Context;

/**
 * QQ开放平台的应用身份
 */
public class QQAuth {

	private final String appId;

	private QQAuth(String appId) {
		this.appId = appId;
	}

	/**
	 * The context is ignored here, unlike in the QQ SDK.
	 */
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public String getAppId() {
		return appId;
	}
}
