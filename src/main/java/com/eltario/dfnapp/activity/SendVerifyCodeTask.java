/*
 * Sends an SMS verification code to the phone number typed on AccountPhoneUpdateActivity and
 * reports the outcome with toasts. onPreExecute shows the activity's progress dialog, and
 * doInBackground sends the request without a session. onPostExecute handles the result only while
 * that dialog is still showing, and it dismisses the dialog first. Each outcome, failure or
 * success, ends in exactly one toast.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

/**
 * 发送验证码任务
 */
final class SendVerifyCodeTask extends AsyncTask<Object, Object, Object> {
	final AccountPhoneUpdateActivity activity;

	SendVerifyCodeTask(AccountPhoneUpdateActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	private HashMap requestVerifyCode() {
		HashMap returnMap = new HashMap();
		try {
			RouterRequester requester = new RouterRequester(activity.context,
					activity.application);
			CompositeKey apiKey = new CompositeKey("2001", "20010077");
			HashMap inParameters = new HashMap();
			inParameters.put("PHONE", activity.phoneEdit.getText().toString());
			// The message text is the activity's smsContent format with expectedVerifyCode filled
			// in, so the code sent is the one the activity already holds.
			inParameters.put("SMS", String.format(activity.smsContent,
					activity.expectedVerifyCode));
			// Uses sendRequest rather than sendRequestWithSession, unlike the other tasks here.
			returnMap = requester.sendRequest(inParameters, apiKey);
		} catch (Exception e) {
			e.printStackTrace();
			returnMap.put("return_type", 3);
		}
		return returnMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Object doInBackground(Object... params) {
		return requestVerifyCode();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result) {
		HashMap returnMap = (HashMap) result;
		super.onPostExecute(returnMap);
		// If the dialog was already closed, the result is dropped without any toast.
		if (activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
			int returnType = StringUtils.toInt(returnMap.get("return_type"));
			if (0 == returnType) {
				// 请打开网络连接后重试！
				Navigator.showToast(activity.context,
						"\u8bf7\u6253\u5f00\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5\uff01");
			} else if (3 == returnType) {
				// 获取网络数据错误
				Navigator.showToast(activity.context,
						"\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u9519\u8bef\uff01");
			} else {
				DataResult dataResult = (DataResult) returnMap
						.get("return_data");
				// A transport failure shows the server's error message; a business failure below
				// shows the business error message instead.
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					// 发送验证码失败
					Logger.e(
							"AccountPhoneUpdateActivity",
							"\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25\uff1a"
									+ dataResult.toString());
					String errTip = "\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25\uff1a"
							+ dataResult.getErrorMessage();
					Navigator.showToast(activity.context, errTip);
				} else {
					if (!"20010000".equalsIgnoreCase(dataResult
							.getBusinessErrorCode())) {
						// 发送验证码失败
						Logger.e(
								"AccountPhoneUpdateActivity",
								"\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25\uff1a"
										+ dataResult.toString());
						String errTip = "\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25\uff1a"
								+ dataResult.getBusinessErrorMessage();
						Navigator.showToast(activity.context, errTip);
					} else {
						// Success is logged at error level like the failures, and only a toast
						// follows; nothing else on the activity is changed here.
						Logger.e(
								"AccountPhoneUpdateActivity",
								"\u53d1\u9001\u9a8c\u8bc1\u7801\u6210\u529f\uff1a"
										+ dataResult.toString());
						Navigator.showToast(activity.context,
								"\u53d1\u9001\u9a8c\u8bc1\u7801\u6210\u529f");
					}
				}
			}
		}
	}

	/**
	 * Runs on the UI thread before the request, so the dialog that onPostExecute checks is already
	 * open.
	 */
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(R.string.submitting);
	}
}
