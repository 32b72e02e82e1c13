// Stand-in for the Tencent QQ SDK (stubs/): an error told to an IUiListener.
package com.tencent.tauth;

/**
 * 操作错误
 */
public class UiError {

	/**
	 * Only the message is kept here; the QQ SDK's UiError also carries errorCode and errorDetail.
	 */
	public final String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
