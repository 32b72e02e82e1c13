/*
 * Cancels one reservation order on a background thread and reacts on the UI thread. onPreExecute
 * shows the "canceling" progress dialog, doInBackground sends the order code through a session
 * request under the key pair "2001"/"20010028", and onPostExecute closes the dialog and checks the
 * outcome. On success it starts a CareFixBookingInfoTask in mode 0 with the activity's shared
 * list, footer, adapter, items and booking type, so the list reloads from the start.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.task.CareFixBookingInfoTask;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

final class CancelBookingTask extends AsyncTask {

	final CareFixBookingInfoActivity activity;
	private final String reserveOrderCode;

	CancelBookingTask(CareFixBookingInfoActivity fixBookingInfoActivity, String string) {
		activity = fixBookingInfoActivity;
		reserveOrderCode = string;
	}

	/**
	 * 取消预约
	 */
	private HashMap cancelBooking() {
		HashMap map = new HashMap();
		try {
			RouterRequester router = new RouterRequester(activity.context,
					activity.application);
			HashMap cancelBookingMap = new HashMap();
			cancelBookingMap.put("RESERVE_ORDER_CODE",
					reserveOrderCode);
			map = router
					.sendRequestWithSession(cancelBookingMap,
							new CompositeKey("2001", "20010028"));
		} catch (Exception e) {
			e.printStackTrace();
			// A return_type of 3 marks a local failure, which onPostExecute reports as a data
			// error toast.
			map.put("return_type", 3);
		}
		return map;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return cancelBooking();
	}

	@Override
	protected final void onPostExecute(Object result) {
		HashMap data = (HashMap) result;
		super.onPostExecute(data);
		// The result is only handled while the loading dialog is still showing; if the dialog was
		// already dismissed, the response is ignored.
		if (activity.loadingDialog.isShowing()) {
			activity.dismissProgress();
			// 0 means no network and 3 means the request threw; any other value falls through to
			// reading return_data.
			int returnType = StringUtils.toInt(data.get("return_type"));
			if (0 == returnType) { //网络问题
				Navigator.showToast(activity.context,
						"请打开网络连接后重试！");
				return;
			} else if (3 == returnType) { //程序问题
				Navigator.showToast(activity.context,
						"获取网络数据错误！");
				return;
			}
			DataResult dataResult = (DataResult) data.get("return_data");
			String errorCode = dataResult.getErrorCode();
			if (!"0000"
					.equalsIgnoreCase(errorCode)) {	// 错误码是否为成功
				Logger.e("CareFixBookingInfoActivity", "取消预约失败：" + dataResult.toString());
				Navigator.showToast(activity.context, "取消预约失败");
			} else {
				// Success needs both codes to match, ignoring case: the transport code "0000"
				// first, then the business code "20010000"; either mismatch logs the result and
				// shows the same failure toast.
				errorCode = dataResult.getBusinessErrorCode();
				if (!"20010000" // 业务错误码
						.equalsIgnoreCase(errorCode)) {
					Logger.e("CareFixBookingInfoActivity", "取消预约失败：" + dataResult.toString());
					Navigator.showToast(activity.context, "取消预约失败");
				} else {
					// 重新从远程获取满足条件的车辆作业信息
					activity.executeTask(new CareFixBookingInfoTask(activity, activity.application,
							activity.pullToRefreshList, activity.footerView, activity.adapter,
							activity.items, 0,activity.bookingType));
				}
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(R.string.canceling);
	}
}
