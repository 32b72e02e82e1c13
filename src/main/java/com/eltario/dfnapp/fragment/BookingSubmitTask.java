/*
 * Submits a maintenance booking off the main thread and reports the outcome on the owning
 * CareBookingFragment. onPreExecute shows the fragment's progress dialog, and doInBackground sends
 * the map given to the constructor through RouterRequester. onPostExecute then hides the dialog
 * and picks a toast from the response's return_type. For a completed call it also checks the
 * DataResult's error and business codes, and on success it finishes the host activity and opens
 * the booking info screen.
 */
package com.eltario.dfnapp.fragment;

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
 * <p>
 * <strong>提交保养预约</strong>
 */
final class BookingSubmitTask extends AsyncTask {

	/**
	 * Request fields collected by CareBookingFragment.onClick; the whole map is passed to the
	 * session request.
	 */
	private final HashMap params;
	
	final CareBookingFragment fragment; 

	BookingSubmitTask(CareBookingFragment fragment, HashMap params) {
		super();
		this.fragment= fragment;
		this.params = params;
	}
	
	private HashMap requestBooking() {
		// Starts as an empty map so that, when the request throws, the catch branch still has a
		// map to mark with return_type 3.
		HashMap map = new HashMap();

		try {
			RouterRequester requester = new RouterRequester(fragment.context, fragment.application);
			CompositeKey key = new CompositeKey("2001", "20010027");
			map = requester.sendRequestWithSession(params, key);

		} catch (Exception e) {
			e.printStackTrace();
			// 3 is the value onPostExecute turns into the data-error toast.
			map.put("return_type", 3);
		}

		return map;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestBooking();
	}

	@Override
	protected void onPostExecute(Object result) {
		HashMap res = (HashMap) result;
		super.onPostExecute(res);

		// If the progress dialog is no longer showing, the result is dropped with no toast and no
		// navigation.
		if (!fragment.progressDialog.isShowing())
			return;

		// 关闭进度条
		fragment.hideProgress();

		// return_type 0 leads to the no-network toast and 3 to the data-error toast; any other
		// value is treated as a finished call whose DataResult sits under return_data.
		int type = StringUtils.toInt(res.get("return_type"));
		if (type == 0) {
			Navigator.showToast(fragment.context, "请打开网络连接后重试！");
		} else if (3 == type) {
			Navigator.showToast(fragment.context, "获取网络数据错误！");
		} else {
			DataResult dataResult = (DataResult) res.get("return_data");
			String msg = ""; // 提示信息

			// Success needs both codes: error code 0000 first, then business code 20010000. Any
			// other value on either counts as a failure, and only a business failure appends the
			// server's message to the toast.
			if (!"0000".equalsIgnoreCase(dataResult
					.getErrorCode())) {
				Logger.e("CareBookingFragment", "申请预约失败："
						+ dataResult.toString());
				msg = "申请预约失败";
			} else {
				if ("20010000"
						.equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
					Logger.d("CareBookingFragment", "申请预约成功："
							+ dataResult.getResult());
					msg = "申请预约成功";

					// 关闭当前界面
					fragment.activity.finish();
					// 启动维修预约消息界面
					Navigator.openCareFixBookingInfo(fragment.context);
				} else {
					Logger.e("CareBookingFragment", "申请预约失败："
							+ dataResult.toString());
					msg = "申请预约失败：" + dataResult.getBusinessErrorMessage();
				}
			}

			Navigator.showToast(fragment.context, msg);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		fragment.showProgress(R.string.submitting);
	}
}
