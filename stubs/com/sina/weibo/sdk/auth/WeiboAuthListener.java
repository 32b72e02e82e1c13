// Stand-in for the Sina Weibo SDK (stubs/): the listener of an authorisation.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 授权结果监听
 */
public interface WeiboAuthListener {

	/**
	 * 授权完成，values含uid、access_token、expires_in（秒）
	 */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
