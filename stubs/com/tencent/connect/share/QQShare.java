// Stand-in for the Tencent QQ SDK (stubs/): sharing to QQ, the class that the share screens hold. There is no QQ
// client or server: a share completes at once (on the main thread) through the listener, answering with what it
// was given (the share bundle's entries) and the app id, as a JSONObject. A share without an app id fails.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到QQ
 */
public class QQShare {

	private final QQAuth auth;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public QQShare(Context context, QQAuth auth) {
		this.auth = auth;
	}

	/**
	 * 分享params（标题、摘要、链接、图片等），结果回调listener
	 */
	public void shareToQQ(Activity activity, final Bundle params, final IUiListener listener) {
		// Nothing is sent and the activity is ignored; the QQ SDK opens the QQ client to share.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (auth == null || TextUtils.isEmpty(auth.getAppId())) {
					listener.onError(new UiError("no app id"));
					return;
				}
				try {
					JSONObject response = new JSONObject();
					for (String key : params.keySet()) {
						response.put(key, JSONObject.wrap(params.get(key)));
					}
					response.put("appid", auth.getAppId());
					listener.onComplete(response);
				} catch (JSONException e) {
					listener.onError(new UiError(e.getMessage()));
				}
			}
		});
	}
}
