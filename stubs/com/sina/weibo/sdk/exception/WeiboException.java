// Stand-in for the Sina Weibo SDK (stubs/): an error answered by the Weibo service.
package com.sina.weibo.sdk.exception;

/**
 * 微博服务返回的错误
 */
public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
