/*
 * Sends one user feedback entry in the background and reports the outcome on the UI thread.
 * requestFeedback gathers the stored VIN and customer name, the device line number, model and OS
 * release, the app version, and the chosen feedback type and text, then posts them through
 * RouterRequester. onPostExecute dismisses the progress dialog and picks a toast from return_type,
 * the error code and the result body. It closes the activity only on full success.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.AppUtil;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

/**
 * 反馈请求异步处理
 */
final class FeedbackTask extends AsyncTask<Object, Integer, Object> {
	final FeedBackActivity activity;

	FeedbackTask(FeedBackActivity feedbackActivity) {
		activity = feedbackActivity;

	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> requestFeedback() {
		HashMap<String, Object> result = new HashMap<String, Object>();

		UserInfoStore userInfoStore = UserInfoStore.getInstance(activity);
		String vin = userInfoStore.getVin();
		String custName = userInfoStore.getCustName();
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null, so null becomes an empty string; the Build fields below
		// get the same guard.
		String cust_contact = telephonyManager.getLine1Number();
		if (null == cust_contact) cust_contact = "";

		// Sends the spinner item's display text, not a position index.
		String cust_feedback_type_position = activity.feedbackTypeSpinner.getSelectedItem().toString();
		String phone_model = Build.MODEL;
		if (null == phone_model) phone_model = "";
		String phone_sys_version = Build.VERSION.RELEASE;
		if (null == phone_sys_version) phone_sys_version = "";

		activity.application.getPackageName();
		String app_version = AppUtil.getVersionName(activity);

		String feedback_desc = activity.feedbackDesc;

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("VIN", vin);
		params.put("CUST_NAME", custName);
		params.put("CUST_CONTACT", cust_contact);
		// 客户意见反馈显示文本
		params.put("FEEDBACK_TYPE", cust_feedback_type_position);
		params.put("FEEDBACK_DESC", feedback_desc);
		params.put("PHONE_MODEL", phone_model);
		params.put("PHONE_SYS_VERSION", phone_sys_version);
		params.put("APP_VERSION", app_version);

		CompositeKey compositeKey = new CompositeKey("2001", "20010079");
		try {
			RouterRequester requester = new RouterRequester(activity, activity.application);
			// An exception while sending leaves result as the fresh map holding only return_type
			// 3, which onPostExecute reports as a feedback error.
			result = (HashMap<String, Object>) requester.sendRequest(params, compositeKey);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("return_type", 3);
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Object doInBackground(Object... args) {
		return requestFeedback();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		final HashMap<String, Object> map = (HashMap<String, Object>) result;
		super.onPostExecute(map);
		// The dialog is dismissed before any branch, so it also closes on failure.
		activity.dismissProgress();
		// An exception while reading the map falls to the catch and shows the generic feedback
		// error; for example, a missing return_data gives a null DataResult.
		try {
			int returnType = StringUtils.toInt(map.get("return_type"));// 获取结果类型
			if (returnType == 0) {
				Toast.makeText(activity.context, R.string.feedback_error, Toast.LENGTH_SHORT).show();
			} else if (returnType == 3) {// 错误
				Toast.makeText(activity.context, R.string.feedback_error, Toast.LENGTH_SHORT).show();
			} else {
				// DataReturn 结果
				DataResult dataResult = (DataResult) map.get("return_data");

				// 返回错误码
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e("FeedBackActivity", "反馈失败：" + dataResult.toString());
					Toast.makeText(activity.context, R.string.feedback_error, Toast.LENGTH_SHORT).show();
				} else {
					// 返回成功
					// 结果集
					if ("\"\"".equals(dataResult.getResult())) {
						Logger.i("FeedBackActivity", "反馈通知成功：" + dataResult.getResult());
						Toast.makeText(activity.context, R.string.feedback_success, Toast.LENGTH_SHORT).show();
						activity.finish();
					} else {
						Logger.i("FeedBackActivity", "反馈通知失败：" + dataResult.getResult());
						Toast.makeText(activity.context, "后台交互失败,请稍后再试", Toast.LENGTH_SHORT).show();
					}

				}
			}

		} catch (Exception e) {
			Toast.makeText(activity.context, R.string.feedback_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
