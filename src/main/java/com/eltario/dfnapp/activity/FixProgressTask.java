/*
 * Fetches the repair progress for one VIN with a session request and draws it into the progress
 * screen. onPreExecute shows the loading dialog and doInBackground calls requestProgress.
 * onPostExecute checks return_type, the error code and the business code in turn before parsing
 * the JSON list. An empty-string result swaps the layout for an error page. Otherwise the first
 * entry sets the handover time, the three-stage indicator, the percentage, the status text and the
 * dealer name.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 维修进度请求异步处理
 */
final class FixProgressTask extends AsyncTask<Object, Void, Object> {
	
	final FixProgressActivity activity;
	private final String vin;

	FixProgressTask(FixProgressActivity fixProgressActivity, String vin) {
		activity = fixProgressActivity;
		this.vin = vin;// 车辆vin号
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> requestProgress() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		try {
			RouterRequester requester = new RouterRequester(activity.context,activity.application);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("VIN", vin);
			// Any exception, including a failed cast of the response, leaves a map holding only
			// return_type 3, shown later as a network data error.
			result = (HashMap<String, Object>) requester.sendRequestWithSession(params, new CompositeKey("2001", "20010017"));
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("return_type", 3);
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Object doInBackground(Object... params) {
		return requestProgress();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
		// If the loading dialog is no longer showing, the result is dropped with no toast and no
		// view update.
		if (!activity.loadingDialog.isShowing()) return;
		activity.dismissProgress();
		int returnType = StringUtils.toInt(resultMap.get("return_type"));
		if (returnType == 0) {
			Navigator.showToast(activity.context, "请打开网络连接后重试！");
		} else if (3 == returnType) {
			Navigator.showToast(activity.context, "获取网络数据错误！");
		} else {
			String message;
			DataResult dataResult = (DataResult) resultMap.get("return_data");
			String errorCode = dataResult.getErrorCode();
			// Checks run on two levels: the error code must be "0000", then the business code must
			// be "20010000". Failing either logs the full result and toasts that level's own
			// message.
			if (!"0000".equalsIgnoreCase(errorCode)) {
				Logger.e("FixProgressActivity", "获取维修进度失败：" + dataResult.toString());
				message = (new StringBuilder("获取维修进度失败：")).append(dataResult.getErrorMessage()).toString();
				Navigator.showToast(this.activity.context, message);
			} else {
				// 返回成功
				String businessErrorCode = dataResult.getBusinessErrorCode();
				if (!"20010000".equalsIgnoreCase(businessErrorCode)) {
					Logger.e("FixProgressActivity", "获取维修进度失败：" + dataResult.toString());
					message = (new StringBuilder("获取维修进度失败：")).append(dataResult.getBusinessErrorMessage()).toString();
					Navigator.showToast(activity.context, message);
				} else {
					// The raw body is compared to the two-character JSON empty string.
					// setContentView then replaces the whole layout, so any later update through
					// the activity's old view fields would not be seen.
					if ("\"\"".equals(dataResult.getResult())) {
						// 该用户没有维修进度
						Logger.e("FixProgressActivity", "该用户没有维修进度：" + dataResult.toString());
						activity.setContentView(R.layout.network_error_layout);
						TextView errorTitle = (TextView) activity.findViewById(R.id.error_title);
						errorTitle.setText("");
						TextView errorMsg = (TextView) activity.findViewById(R.id.error_msg);
						errorMsg.setText(R.string.getfixprogressempty_error);
					} else {
						try {
							Logger.i("FixProgressActivity", dataResult.getResult());
							// Only the first element of the parsed list is used; an empty list
							// throws, is caught below and shows a failure toast.
							ArrayList progressList = JsonUtil.getJsonObjectMapper().readValue(dataResult.getResult(), ArrayList.class);
							HashMap<String, Object> map = (HashMap<String, Object>) progressList.get(0);
							activity.handoverTimeView.setText((CharSequence) map.get("PREDELIVE_DATE"));
							// REPAIR_STATUE must be a numeric string. A missing or non-numeric
							// value throws into the catch after the handover time is already set.
							int intRepairState = Integer.parseInt((String) map.get("REPAIR_STATUE"));
							String strPrec = (String) map.get("PREC");
							// default is written first but matches only when no case does. An
							// unlisted state leaves the indicator, percentage and status as they
							// were, while the dealer name is still set.
							switch (intRepairState) {
							default:
								break;
							case 31001://接车完成
								activity.centerTextView.setText(R.string.fixstatus_receiveend);// 维修接车完成
								activity.leftTextView.setText(R.string.fixstatus_waitforwork);// 派工待维修
								activity.rightTextView.setText(R.string.fixstatus_waitforhandovercar);// 待交车
								activity.leftCircleView.setImageResource(R.drawable.progress_point_unreach_setting);
								activity.rightCircleView.setImageResource(R.drawable.progress_point_unreach_car);
								activity.centerCircleView.setImageResource(R.drawable.progress_point_unreach);
								// String.valueOf keeps a missing PREC from throwing; it then shows
								// as "null%".
								activity.progressView.setText((new StringBuilder(String.valueOf(strPrec))).append("%").toString());// 百分比值
								activity.statusView.setText(R.string.fixstatus_receiveend);
								break;
							case 31002://维修中
								activity.centerTextView.setText(R.string.fixstatus_fixing);// 维修中
								activity.leftTextView.setText(R.string.fixstatus_sendedwork);// 已派工
								activity.rightTextView.setText(R.string.fixstatus_waitforhandovercar);// 待交车
								activity.leftCircleView.setImageResource(R.drawable.progress_point_reach_setting);
								activity.rightCircleView.setImageResource(R.drawable.progress_point_unreach_car);
								activity.centerCircleView.setImageResource(R.drawable.progress_point_reach);
								activity.progressView.setText((new StringBuilder(String.valueOf(strPrec))).append("%").toString());// 百分比值
								activity.statusView.setText(R.string.fixstatus_fixing);
								break;
							case 31011://已交车
								activity.centerTextView.setText(R.string.fixstatus_fixend);// 维修完成
								activity.leftTextView.setText(R.string.fixstatus_sendedwork);// 已派工
								activity.rightTextView.setText(R.string.fixstatus_handedovercar);// 已交车
								activity.leftCircleView.setImageResource(R.drawable.progress_point_reach_setting);
								activity.rightCircleView.setImageResource(R.drawable.progress_point_reach_car);
								activity.centerCircleView.setImageResource(R.drawable.progress_point_reach);
								activity.progressView.setText((new StringBuilder(String.valueOf(strPrec))).append("%").toString());// 百分比值
								activity.statusView.setText(R.string.fixstatus_handedovercar);
								break;
							// Differs from 31011 only in the right stage, which stays at waiting
							// for handover, and in the status text.
							case 31016://维修完工检查

								activity.centerTextView.setText(R.string.fixstatus_fixend);// 维修完成
								activity.leftTextView.setText(R.string.fixstatus_sendedwork);// 已派工
								activity.rightTextView.setText(R.string.fixstatus_waitforhandovercar);// 待交车
								activity.leftCircleView.setImageResource(R.drawable.progress_point_reach_setting);
								activity.rightCircleView.setImageResource(R.drawable.progress_point_unreach_car);
								activity.centerCircleView.setImageResource(R.drawable.progress_point_reach);
								activity.progressView.setText((new StringBuilder(String.valueOf(strPrec))).append("%").toString());// 百分比值
								activity.statusView.setText(R.string.fixstatus_checkedend);
								break;
							}
							activity.dlrView.setText((CharSequence) map.get("DLR_NAME"));// 门店名称
						} catch (Exception exception) {
							Logger.e("FixProgressActivity", "", exception);
							Navigator.showToast(activity.context, "获取维修进度失败");
						}

					}
				}

			}
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// onPostExecute checks this same dialog, so showing it here is what lets the result be
		// applied.
		activity.showProgress(R.string.getting);
	}

}
