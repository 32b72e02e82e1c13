/*
 * Sends a renewal quote request off the main thread and reports the outcome. doInBackground reads
 * the VIN from UserInfoStore. It then reads the name, plate, phone, dealer code and selected
 * insurance types from the form activity's fields and posts them with the session through
 * RouterRequester. onPostExecute dismisses that activity's progress and turns the reply into a
 * toast. On success it also opens the renewal list and finishes the context activity.
 */
package com.eltario.dfnapp.activity.nyanbao;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

/**
 * 提交续保询价
 * 
 */
final class InsureEnquiryTask extends AsyncTask {

	private final Activity context;
	final BussinessInsureContinueEnquiryActivity activity;

	InsureEnquiryTask(BussinessInsureContinueEnquiryActivity activity, Activity context) {
		this.activity = activity;
		this.context = context;

	}

	/**
	 * Returns the requester's reply map, or null when sending throws; the exception is only
	 * printed.
	 */
	private HashMap fetchEnquiryResult() {

		HashMap result = new HashMap();

		String vin = UserInfoStore.getInstance(activity).getVin();

		// The name stays empty when nameView is null.
		String customerName = "";
		if (activity.nameView != null) {
			customerName = activity.nameView.getText().toString();
		}

		String plateNumber = activity.textOf(activity.plateInput);
		String tel = activity.textOf(activity.telInput);
		String dlrCode = activity.dealerCode;

		String insureType = BussinessInsureContinueEnquiryActivity.selectedInsures(activity);


        result.put("VIN", vin);
		result.put("CUST_NAME", customerName);

		result.put("CAR_NO", plateNumber);
		result.put("CUST_TEL", tel);
		result.put("DLR_CODE", dlrCode);

		result.put("INSURE_TYPE", insureType);

		
		// Request type key passed to the router together with the field map.
		CompositeKey currentReqType = new CompositeKey("2001", "20010083");// 请求类型
		HashMap reqResult = null;
		try {
			reqResult = new RouterRequester(activity, activity.application).sendRequestWithSession(result,
					currentReqType);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return reqResult;

	}

	@Override
	protected Object doInBackground(Object... params) {

		return fetchEnquiryResult();
	}

	@Override
	protected void onPostExecute(Object res) {
		HashMap result = (HashMap) res;

		super.onPostExecute(result);

		activity.dismissProgress();

		try {
			// A return_type of 0 shows the network error and 3 the bad-data error; any other value
			// means return_data holds a DataResult to inspect.
			int returnType = StringUtils.toInt(result.get("return_type"));
			if (returnType == 0) {
				Toast.makeText(context,

				R.string.network_error, Toast.LENGTH_SHORT).show();

			} else if (3 == returnType) {
				Toast.makeText(context,

				R.string.network_returndata_error, Toast.LENGTH_SHORT).show();

			} else {
				// 验证返回结果的状态
				DataResult dataResult = (DataResult) result.get("return_data");
				// Status is checked on two levels: errorCode 0000 means the call went through, and
				// only businessErrorCode 20010000 counts as a successful submission. Both kinds of
				// failure show the server's business message.
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e("BussinessInsureContinueEnquiryActivity",
                            "获取消息失败：" + dataResult.toString());
					// 交易失败
					String errMsg = dataResult.getBusinessErrorMessage();
					Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
				} else {
					Logger.e("BussinessInsureContinueEnquiryActivity",
							"获取消息：" + dataResult.toString());
					// 请求成功，但未必是所需要的结果
					if ("20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
						Logger.i("BussinessInsureContinueEnquiryActivity",
								"获取通知成功：" + dataResult.getResult());

						// 询价提交成功
						Toast.makeText(context, "提交续保询价成功", Toast.LENGTH_SHORT).show();
						// Opens the renewal list and closes the form, so going back does not
						// return to it.
						Navigator.openBussinessInsureContinue(context);
						context.finish();

					} else {
						String errMsg = dataResult.getBusinessErrorMessage();
						Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
					}

				}
			}

		} catch (Exception e) {
			// Any exception above ends here with the generic enquiry error toast, including the
			// NullPointerException from a null reply or a missing return_data.
			Toast.makeText(context, R.string.insure_enquiry_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
}
