/*
 * Submits a booking built by AgencybookingActivity and, on success, closes that screen and opens
 * the booking info screen. The params map is sent unchanged with a session. onPreExecute shows the
 * progress dialog, and onPostExecute acts only if that dialog is still showing. Every server
 * reply, success or failure, ends in one toast whose text is chosen in the branches.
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
 * 提交预约任务
 */
final class SubmitBookingTask extends AsyncTask<Object, Object, Object> {
	final AgencybookingActivity activity;
	/**
	 * The full request body; this task adds nothing to it.
	 */
	private final HashMap params;

	SubmitBookingTask(AgencybookingActivity activity, HashMap params) {
		this.activity = activity;
		this.params = params;
	}

	@SuppressWarnings("unchecked")
	private HashMap requestBooking() {
		HashMap returnMap = new HashMap();
		try {
			RouterRequester requester = new RouterRequester(activity.context,
					activity.application);
			CompositeKey apiKey = new CompositeKey("2001", "20010003");
			returnMap = requester.sendRequestWithSession(params, apiKey);
		} catch (Exception e) {
			e.printStackTrace();
			returnMap.put("return_type", 3);
		}
		return returnMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Object doInBackground(Object... args) {
		return requestBooking();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result) {
		HashMap returnMap = (HashMap) result;
		super.onPostExecute(returnMap);
		// A closed dialog means the result is ignored; otherwise dismissProgress runs before any
		// toast.
		if (activity.loadingDialog.isShowing()) {
			activity.dismissProgress();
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
				String tip = null;
				// A transport failure gets a fixed message, while a business failure below appends
				// the server's business message.
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e("AgencybookingActivity",
							"\u7533\u8bf7\u9884\u7ea6\u5931\u8d25\uff1a"
									+ dataResult.toString());
					tip = "\u7533\u8bf7\u9884\u7ea6\u5931\u8d25";
				} else {
					if (!"20010000".equalsIgnoreCase(dataResult
							.getBusinessErrorCode())) {
						Logger.e("AgencybookingActivity",
								"\u7533\u8bf7\u9884\u7ea6\u5931\u8d25\uff1a"
										+ dataResult.toString());
						tip = "\u7533\u8bf7\u9884\u7ea6\u5931\u8d25\uff1a"
								+ dataResult.getBusinessErrorMessage();
					} else {
						Logger.d("AgencybookingActivity",
								"\u7533\u8bf7\u9884\u7ea6\u6210\u529f\uff1a"
										+ dataResult.getResult());
						tip = "\u7533\u8bf7\u9884\u7ea6\u6210\u529f";
						// finish is called first, then the info screen is opened and the toast
						// below is shown with the same context.
						activity.finish();
						Navigator.openAgencyBookingInfo(activity.context);
					}
				}
				// Every reply branch above sets tip, so it is never null here.
				Navigator.showToast(activity.context, tip);
			}
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(R.string.submitting);
	}
}
