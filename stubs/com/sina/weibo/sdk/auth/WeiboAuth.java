// Stand-in for the Sina Weibo SDK (stubs/): authorisation of the app for a Weibo user. There is no Weibo server or
// sign-in page: authorising completes at once (on the main thread) with a user id and a new token, valid 30 days,
// that the stand-in makes.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

/**
 * 微博授权
 */
public class WeiboAuth {

	private static final long EXPIRES_IN = 30L * 24 * 3600;// 令牌有效期（秒）

	/**
	 * Arguments ignored here, unlike the Weibo SDK, which signs in with them.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/**
	 * 授权，结果回调listener
	 */
	public void anthorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE)));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
