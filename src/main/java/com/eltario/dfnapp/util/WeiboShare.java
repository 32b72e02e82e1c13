/*
 * Holds the Weibo share state in static fields and drives a share. shareStatus stores the
 * activity, text and picture path, checks the token and the text, then calls the StatusesAPI
 * update or upload. Each outcome is reported as a code posted to ShareHandler. A missing or
 * expired token posts 4 or 5, and ShareHandler answers by calling authorize; its
 * WeiboShareAuthListener stores the new token and calls shareStatus again. Starting a second share
 * before the first finishes overwrites the shared activity, text and picture path.
 */
package com.eltario.dfnapp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

public class WeiboShare {
	static final String TAG = WeiboShare.class.getSimpleName();
	private static WeiboAuth weiboAuth = null;
	/**
	 * Set by saveToken or by WeiboShareAuthListener. shareStatus treats null as not authorized.
	 */
	static Oauth2AccessToken accessToken = null;
	static String picPath = null;
	static String content = null;
	static Activity activity = null;

	public static ProgressDialog progressDialog = null;
	public static Handler handler = new ShareHandler();

	/**
	 * 授权
	 */
	public static void authorize(Activity activityAuth, String contentAuth, String picPathAuth) {
		activity = activityAuth;

		// Creates the WeiboAuth client on first use, or again after clearWeiboAuth.
		if(isWeiboAuthMissing()) {
			initWeiboAuth(activity);
		}

		weiboAuth.anthorize(new WeiboShareAuthListener(activityAuth, contentAuth, picPathAuth));
	}

	public static void initWeiboAuth(Context context) {
		weiboAuth = new WeiboAuth(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Loading the stored token through WeiboTokenStore happens each time the client is
		// created.
		WeiboTokenStore.getInstance(context).loadToken();
	}
	
	public static void saveToken(String uid, String token, long expires) {
		accessToken = new Oauth2AccessToken();
		accessToken.setUid(uid);
		accessToken.setToken(token);
		// shareStatus compares this against System.currentTimeMillis, so it is an absolute time in
		// milliseconds.
		accessToken.setExpiresTime(expires);
	}


	public static boolean isWeiboAuthMissing() {
		boolean isWeiboAuthMissing = false;
		if(weiboAuth == null) {
			isWeiboAuthMissing = true;
		}
		return isWeiboAuthMissing;
	}

	public static void clearWeiboAuth() {
		weiboAuth = null;
	}

	public static void shareStatus(Activity activity, String content, String picPath) {
		WeiboShare.activity = activity;
		WeiboShare.content = content;
		WeiboShare.picPath = picPath;

		if(isWeiboAuthMissing()) {
			initWeiboAuth(activity);
		}

		Message msg = new Message();
		// 10 stays set when an API call is made, so a listener's error path reports share failure
		// without changing it.
		msg.what = 10;
		if(accessToken == null) {
			msg.what = 4;
			handler.sendMessage(msg);
		} else if(accessToken.getExpiresTime() < System.currentTimeMillis()) {
			msg.what = 5;
			handler.sendMessage(msg);
		} else {
			int statCode = 0;
			if(StringUtils.isBlank(content)) {
				statCode = 7;
			} else if(content.length() > 500) {
				statCode = 8;
			} else {
				// 6 only means ready to send. It is never posted to the handler.
				statCode = 6;
			}

			if(statCode != 6) {
				msg.what = statCode;
				handler.sendMessage(msg);
			} else {
				try {
					StatusesAPI statusesAPI = new StatusesAPI(accessToken);
					// A blank picture path uses the text-only update. Otherwise the file at
					// picPath is uploaded with the text.
					if(StringUtils.isBlank(picPath)) {
						statusesAPI.update(content, "0.0", "0.0", new ShareUpdateListener(msg));
					} else {
						statusesAPI.upload(content, picPath, "0.0", "0.0", new ShareUploadListener(msg));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
