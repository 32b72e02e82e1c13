/*
 * Callback for a status upload with a picture. Either completion callback sets code 9 and posts
 * the message to WeiboShare.handler. Errors are logged and post the message unchanged. shareStatus
 * set its what to 10, so a failure shows the share-failed toast.
 */
package com.eltario.dfnapp.util;

import android.os.Message;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.lorrirex.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class ShareUploadListener implements RequestListener {
	private final Message msg;

	ShareUploadListener(final Message msg) {
		this.msg = msg;
	}

	@Override
	public final void onComplete(String response) {
		msg.what = 9;
		WeiboShare.handler.sendMessage(msg);
	}

	@Override
	public final void onComplete4binary(ByteArrayOutputStream responseOS) {
		msg.what = 9;
		WeiboShare.handler.sendMessage(msg);
	}

	@Override
	public final void onError(WeiboException e) {
		Logger.e(WeiboShare.TAG, e);
		WeiboShare.handler.sendMessage(msg);
	}

	@Override
	public final void onIOException(IOException e) {
		Logger.e(WeiboShare.TAG, e);
		WeiboShare.handler.sendMessage(msg);
	}
}
