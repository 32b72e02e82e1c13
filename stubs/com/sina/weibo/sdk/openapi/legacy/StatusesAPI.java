// Stand-in for the Sina Weibo SDK (stubs/): posting a status, with or without a picture. There is no Weibo server:
// with a valid token a post completes (on the main thread) with the status made of what it was given, as JSON;
// an invalid or expired token is refused with WeiboException, an unreadable picture with an IOException.
package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 微博接口
 */
public class StatusesAPI {

	private static long lastStatusId = System.currentTimeMillis();

	private final Oauth2AccessToken accessToken;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 发一条文字微博，lat、lon为位置
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, lat, lon, listener);
	}

	/**
	 * 发一条带图片的微博，file为图片路径
	 */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, lat, lon, listener);
	}

	private void post(final String content, final String file, final String lat, final String lon,
			final RequestListener listener) {
		// Answered locally on the main thread; the Weibo SDK sends the post to the Weibo server.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (accessToken == null || !accessToken.isSessionValid()) {
					listener.onError(new WeiboException("expired_token"));
					return;
				}
				if (file != null && !new File(file).canRead()) {
					listener.onIOException(new FileNotFoundException(file));
					return;
				}
				try {
					JSONObject status = new JSONObject();
					status.put("id", nextStatusId());
					status.put("text", content);
					status.put("lat", lat);
					status.put("long", lon);
					status.put("uid", accessToken.getUid());
					if (file != null) {
						status.put("pic", new File(file).getName());
					}
					listener.onComplete(status.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		});
	}

	private static synchronized long nextStatusId() {
		return ++lastStatusId;
	}
}
