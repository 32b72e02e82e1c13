/*
 * Turns the status codes posted by WeiboShare and its request listeners into toasts. It reads the
 * activity, text and picture path from WeiboShare's static fields. Codes 4 (no token) and 5
 * (expired token) also restart authorization with the pending text and picture, so the share is
 * retried after login. Codes 7 and 8 report blank or over-long text, 9 success and 10 failure.
 * Code 6 has no case, and WeiboShare does not post it.
 */
package com.eltario.dfnapp.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eltario.dfnapp.R;

final class ShareHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		// Dismissed before the switch, so every posted code closes it, including codes with no
		// case.
		if(WeiboShare.progressDialog != null) {
			WeiboShare.progressDialog.dismiss();
		}

		switch (msg.what) {
			case 0: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.OAUTH_ERROR), Toast.LENGTH_SHORT).show();
			}
			break;
			case 1: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.OAUTH_RequestToken_ACCESS), Toast.LENGTH_SHORT).show();
			}
			break;
			case 2: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.OAUTH_RequestToken_ERROR), Toast.LENGTH_SHORT).show();
			}
			break;
			case 3: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.OAUTH_AccessToken_ACCESS), Toast.LENGTH_SHORT).show();
			}
			break;
			case 4: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.OAUTH_AccessToken_ERROR), Toast.LENGTH_SHORT).show();
				// Re-authorizing with the saved text lets WeiboShareAuthListener call shareStatus
				// again once a valid token arrives.
				WeiboShare.authorize(WeiboShare.activity, WeiboShare.content, WeiboShare.picPath);
			}
			break;
			case 5: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.OAUTH_AccessToken_SXPIRED), Toast.LENGTH_SHORT).show();
				WeiboShare.authorize(WeiboShare.activity, WeiboShare.content, WeiboShare.picPath);
			}
			break;
			case 7: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.Weibo_Message_NULL), Toast.LENGTH_SHORT).show();
				break;
			}
			case 8: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.Weibo_Message_LONG), Toast.LENGTH_SHORT).show();
				break;
			}
			case 9: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.Weibo_Share_Success), Toast.LENGTH_SHORT).show();
				break;
			}
			case 10: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.Weibo_Share_Error), Toast.LENGTH_SHORT).show();
				break;
			}
			case 11: {
				Toast.makeText(WeiboShare.activity, WeiboShare.activity.getString(R.string.Weibo_Share_Repeat), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
