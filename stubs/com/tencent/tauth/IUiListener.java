// Stand-in for the Tencent QQ SDK (stubs/): the listener of a QQ operation (sign-in, share).
package com.tencent.tauth;

/**
 * 操作结果监听
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
