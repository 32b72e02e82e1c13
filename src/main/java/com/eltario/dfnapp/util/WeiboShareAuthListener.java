/*
 * Receives the result of the Weibo authorization started by WeiboShare.authorize. A valid session
 * is saved through WeiboTokenStore, and the pending text and picture are then shared again with
 * shareStatus. An invalid session, a cancel or an exception shows a toast instead. Toasts use
 * WeiboShare.activity, which authorize set to the same activity passed in here.
 */
package com.eltario.dfnapp.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.eltario.dfnapp.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

final class WeiboShareAuthListener implements WeiboAuthListener {
	private final Activity activity;
	private final String content;
	private final String picPath;

	WeiboShareAuthListener(final Activity activity, final String content, final String picPath) {
		this.activity = activity;
		this.content = content;
		this.picPath = picPath;
	}

	@Override
	public final void onCancel() {
		Toast.makeText(WeiboShare.activity, R.string.OAUTH_AccessToken_CANCLE, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onComplete(Bundle values) {
		// The parsed token is stored before its validity is checked, so an invalid result still
		// replaces the previous token.
		WeiboShare.accessToken = Oauth2AccessToken.parseAccessToken(values);
		if(WeiboShare.accessToken.isSessionValid()) {
			//保存Token
			WeiboTokenStore.getInstance(activity).saveToken(WeiboShare.accessToken.getUid(), WeiboShare.accessToken.getToken(), WeiboShare.accessToken.getExpiresTime());

			//执行分享
			WeiboShare.shareStatus(WeiboShare.activity, content, picPath);

		} else {
			String code = values.getString("code");
			String message = WeiboShare.activity.getString(R.string.OAUTH_AccessToken_ERROR);
			// A code in the response is appended to the error message on its own line.
			if (!TextUtils.isEmpty(code)) {
				message = message + "\nObtained the code: " + code;
			}
			Toast.makeText(WeiboShare.activity, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onWeiboException(WeiboException e) {
		Toast.makeText(WeiboShare.activity, "Auth exception : " + e.getMessage(),Toast.LENGTH_LONG).show();
	}
}
