/*
 * Verifies the car-position password on a background thread and routes the user on the result.
 * onPreExecute shows the submitting dialog, and doInBackground sends VIN, ENGINE_NO and the
 * entered password through RouterRequester. onPostExecute closes the dialog and reads return_type:
 * 0 and 3 give network toasts, and any other type must carry a DataResult under return_data. A
 * parsed result of 1 opens CarPositionMapActivity and finishes the input screen, 0 opens the
 * set-password screen, and -1 or any failure clears the field.
 */
package com.eltario.dfnapp.activity.carwings.carposition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

final class PasswordVerifyTask extends AsyncTask {
	final CarPositionInputPasswordActivity activity;

	private final String password;

	PasswordVerifyTask(CarPositionInputPasswordActivity activity, String password) {
		this.activity = activity;
		this.password = password;
	}

	/**
	 * Any exception, including a missing VIN or ENGINE_NO key, yields a map holding only
	 * return_type 3.
	 */
	private HashMap verifyPassword() {
		HashMap dataMap = new HashMap();
		try {
			HashMap paramsMap = activity.application.getUserCarInfo();
			RouterRequester router = new RouterRequester(activity.context, activity.application);
			HashMap requestDataMap = new HashMap();
			requestDataMap.put("VIN", paramsMap.get("VIN").toString());
			requestDataMap.put("ENGINE_NO", paramsMap.get("ENGINE_NO").toString());
			requestDataMap.put("PASSWORD", this.password);

			// The two codes select the verify request; the returned map replaces the empty
			// default.
			dataMap = router.sendRequestWithSession(requestDataMap, new CompositeKey("2001", "20010046"));

		} catch (Exception e) {
			e.printStackTrace();
			dataMap.put("return_type", 3);
		}
		return dataMap;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		return verifyPassword();
	}

	// 加载结束并在UI界面显示数据
	@Override
	protected final void onPostExecute(Object result) {
		HashMap dataMap = (HashMap) result;

		super.onPostExecute(dataMap);

		// 首先是判断当前窗口状态，如果加载框显示状态为true，则表示为启动状态（否则就是销毁了，不再需要显示下拉框）
		if (activity.loadingDialog.isShowing()) {
			activity.dismissProgress();

			// Types 0 and 3 are the only ones handled before return_data is read.
			int type = StringUtils.toInt(dataMap.get("return_type"));
			if (type == 0)
				Navigator.showToast(activity.context, "请打开网络连接后重试！");
			else if (3 == type) {
				Navigator.showToast(activity.context, "获取网络数据错误！");
			} else {
				DataResult returnData = (DataResult) dataMap.get("return_data");

				// Both the error code 0000 and the business code 20010000 must match, ignoring
				// case, before the result is parsed; either mismatch clears the field and stops.
				if (!"0000".equalsIgnoreCase(returnData.getErrorCode())) {
					Logger.e("CarPositionInputPasswordActivity", "对比密码失败：" + returnData.toString());
					Navigator.showToastResource(activity.context, R.string.lockpwdinputerror);
					activity.passwordInput.setText("");
					return;
				}

				if (!"20010000".equalsIgnoreCase(returnData.getBusinessErrorCode())) {
					Logger.e("CarPositionInputPasswordActivity", "对比密码失败：" + returnData.toString());
					Navigator.showToastResource(activity.context, R.string.lockpwdinputerror);
					activity.passwordInput.setText("");
					return;
				}

				try {
					JsonUtil.getJsonObjectMapper();

					// The result must be an integer string; a non-numeric value lands in the catch
					// below with the same error toast.
					int number = Integer.parseInt(returnData.getResult());

					// Values other than -1, 0 and 1 fall through with no toast, with the dialog
					// already dismissed.
					switch (number) {
					case -1: // 密码验证失败
						Navigator.showToastResource(activity.context, R.string.lockpwdinputerror);
						activity.passwordInput.setText("");
						break;
					case 0: // 还没设置密码
						// The set-password screen opens while this input screen stays open beneath
						// it.
						Navigator.openCarPositionSetPassword(activity.context);
						Navigator.showToastResource(activity.context, R.string.lockpwdnotseterror);
						break;
					case 1: // 密码正确
						Context context = activity.context;
						Intent intent = new Intent();
						intent.setClass(context, CarPositionMapActivity.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
						// Finishing removes the input screen, so leaving the map does not return
						// to it.
						activity.finish();
						break;
					}
				} catch (Exception e) {
					Logger.e("CarPositionInputPasswordActivity", "对比密码失败：", e);
					Navigator.showToastResource(activity.context, R.string.lockpwdinputerror);
					activity.passwordInput.setText("");
				}

			}

		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Shown before doInBackground runs, which is what lets the isShowing check in
		// onPostExecute pass.
		CarPositionInputPasswordActivity.showSubmittingProgress(activity);
	}
}
