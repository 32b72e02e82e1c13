/*
 * Loads the commission items for the dealer code and card number on the booking screen and fills
 * the activity's service-type spinner with them. onPreExecute shows the activity's indeterminate
 * progress, and doInBackground sends the request with a session. onPostExecute hides the progress,
 * then checks the local return type, the transport code and the business code in turn. On success
 * it builds ServiceTypeItem entries, sets a new spinner adapter and returns early; the failure
 * paths fall through to one toast built from errTip.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.ServiceTypeItem;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 加载代办项目请求
 */
final class LoadCommissionTask extends AsyncTask<Object, Object, Object> {
	final AgencybookingActivity activity;
	/**
	 * Must hold "IC_CARD_NO". Its value's toString is sent, and a missing key ends up as
	 * return_type 3 through the catch below.
	 */
	private final HashMap params;

	LoadCommissionTask(AgencybookingActivity activity, HashMap params) {
		this.activity = activity;
		this.params = params;
	}

	@SuppressWarnings("unchecked")
	private HashMap requestCommissionTypes() {
		HashMap returnMap = new HashMap();
		try {
			RouterRequester requester = new RouterRequester(activity.context,
					activity.application);

			HashMap inParameters = new HashMap();
			// The dealer code is whatever the view shows when the task runs.
			inParameters.put("DLR_CODE", activity.dlrCodeView.getText()
					.toString());
			inParameters
					.put("IC_CARD_NO", params.get("IC_CARD_NO").toString());

			CompositeKey apiKey = new CompositeKey("2001", "20010041");

			returnMap = requester.sendRequestWithSession(inParameters, apiKey);
		} catch (Exception e) {
			e.printStackTrace();
			returnMap.put("return_type", 3);
		}
		return returnMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Object doInBackground(Object... args) {
		return requestCommissionTypes();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result) {
		HashMap returnMap = (HashMap) result;
		super.onPostExecute(returnMap);
		// Hidden before any branch, so the indicator stops on success and on every failure.
		activity.setIndeterminateVisible(false);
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
			DataResult dataResult = (DataResult) returnMap.get("return_data");
			String errTip = "";
			// Two checks must pass before the payload is parsed: "0000" for the transport result,
			// then "20010000" for the business result.
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e(
						"AgencybookingActivity",
						"\u83b7\u53d6\u4ee3\u529e\u9879\u76ee\u5931\u8d25\uff1a"
								+ dataResult.toString());
				// errTip holds the message shown by the toast after the branches.
				errTip += "\u83b7\u53d6\u4ee3\u529e\u9879\u76ee\u5931\u8d25";
			} else {
				if (!"20010000".equalsIgnoreCase(dataResult
						.getBusinessErrorCode())) {
					errTip = "\u521d\u59cb\u5316\u4ee3\u529e\u4fe1\u606f\u5931\u8d25\uff1a"
							+ dataResult.getBusinessErrorMessage();
					Logger.e(
							"AgencybookingActivity",
							"\u521d\u59cb\u5316\u4ee3\u529e\u4fe1\u606f\u5931\u8d25\uff1a"
									+ dataResult.toString());
				} else {
					try {
						ArrayList<HashMap<String, Object>> dataList = JsonUtil
								.getJsonObjectMapper().readValue(
										dataResult.getResult(), ArrayList.class);
						Logger.d(
								"AgencybookingActivity",
								"\u521d\u59cb\u5316\u4ee3\u529e\u4fe1\u606f\u6210\u529f\uff1a"
										+ dataResult.getResult());
						// A null parse result leaves the spinner disabled and shows the
						// empty-category toast instead of the errTip toast, because of the return
						// below.
						if (dataList != null) {
							dataList.get(0);
							// mArrayList backs both adapters, so items added in the loop appear
							// through whichever adapter is set.
							ArrayList<ServiceTypeItem> mArrayList = new ArrayList<ServiceTypeItem>();
							ArrayAdapter<ServiceTypeItem> newTypeAdapter = new ArrayAdapter<ServiceTypeItem>(
									activity.context,
									android.R.layout.simple_spinner_item,
									mArrayList);
							newTypeAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							activity.serviceTypeSpinner
									.setAdapter(newTypeAdapter);
							activity.serviceTypeSpinner.setEnabled(true);
							// Each row becomes one ServiceTypeItem whose id is its list position,
							// so the third row gets 2. DLR_NAME is written on every pass, so the
							// name from the last row is the one left showing.
							for (int i = 0; i < dataList.size(); i++) {
								HashMap<String, Object> hashMap = dataList
										.get(i);
								mArrayList.add(new ServiceTypeItem(Integer
										.valueOf(i), (String)hashMap
										.get("COMMISSION_CODE"),
										(String)hashMap.get("COMMISSION_NAME"),
										(String) hashMap.get("COMMISSION_CHARGE"),
										(String) hashMap.get("COMMISSION_BUSINESS_FEE")));
								activity.dlrNameView
										.setText((CharSequence)hashMap.get("DLR_NAME"));
							}
							// This final adapter uses the app's own item layout and replaces the
							// plain one set above.
							ArrayAdapter<ServiceTypeItem> dataAdapter = new ArrayAdapter<ServiceTypeItem>(
									activity.context,
									R.layout.careappointment_textview, mArrayList);
							dataAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							activity.serviceTypeSpinner.setAdapter(dataAdapter);
						} else {
							activity.serviceTypeSpinner.setEnabled(false);
							// 代办项目分类为空
							Navigator.showToastResource(activity.context, R.string.commissiontypeemptyerror);
						}
						// Skips the toast at the end, which on this path would carry an empty
						// errTip.
						return;
					} catch (Exception e) {
						// A parse or cast failure is logged and reported through errTip, like a
						// transport failure.
						Logger.e("AgencybookingActivity", "", e);
						errTip += "\u83b7\u53d6\u4ee3\u529e\u9879\u76ee\u5931\u8d25";
					}
				}
			}
			Navigator.showToast(activity.context, errTip);
		}
	}

	/**
	 * Runs on the UI thread before doInBackground, so the indicator is visible while the request
	 * is in flight.
	 */
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.setIndeterminateVisible(true);
	}
}
