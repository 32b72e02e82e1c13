// Stand-in for the Sina Weibo SDK (stubs/): the listener of a Weibo API request.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 接口请求结果监听
 */
public interface RequestListener {

	/**
	 * 请求完成，response为服务返回的JSON
	 */
	void onComplete(String response);

	void onComplete4binary(ByteArrayOutputStream responseOS);

	void onError(WeiboException e);

	void onIOException(IOException e);
}
