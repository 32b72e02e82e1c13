/*
 * Keeps one shared store that writes a Weibo user ID, access token and expiry time into the
 * private "WeiboToken" preferences and later hands them to WeiboShare. Both methods open the same
 * file, so a token saved in one run can be restored in the next.
 */
package com.eltario.dfnapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 新浪微博授权令牌的本地保存（用户ID、令牌、过期时刻）
 */
public final class WeiboTokenStore {
	private static volatile WeiboTokenStore instance;
	private Context context;

	private WeiboTokenStore(Context context) {
		this.context = context;
	}

	public static WeiboTokenStore getInstance(Context context) {
		if (instance == null) {
			synchronized (WeiboTokenStore.class) {
				// The application context is kept so the shared instance does not hold on to
				// whichever Activity first asked for it.
				instance = new WeiboTokenStore(context.getApplicationContext());
			}
		}
		return instance;
	}

	/**
	 * 保存授权令牌
	 */
	public final void saveToken(String uid, String token, long expiresTime) {
		SharedPreferences tokenStore = context.getSharedPreferences("WeiboToken",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = tokenStore.edit();
		editor.putString("uid", uid);
		editor.putString("access_token", token);
		editor.putLong("expires_time", expiresTime);
		editor.commit();
	}

	/**
	 * 读出保存过的授权令牌交给WeiboShare，免去再次授权
	 */
	public final void loadToken() {
		SharedPreferences tokenStore = context.getSharedPreferences("WeiboToken",
				Context.MODE_PRIVATE);
		if (tokenStore.contains("access_token")) {
			WeiboShare.saveToken(tokenStore.getString("uid", ""),
					tokenStore.getString("access_token", ""),
					tokenStore.getLong("expires_time", 0));
		}
	}
}
