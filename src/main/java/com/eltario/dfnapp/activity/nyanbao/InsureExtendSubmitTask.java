/*
 * Submits an extended-warranty enquiry in the background and handles the reply on the UI thread.
 * submitEnquiry copies the enquiry activity's form fields into a parameter map and sends it with
 * the session through RouterRequester. onPostExecute hides the activity's progress indicator and
 * then does one of two things: it shows an error toast, or, on business success, opens the
 * extended-warranty list and finishes the calling activity.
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
 * 提交延保询价
 * 
 */
final class InsureExtendSubmitTask extends AsyncTask {

	private final Activity context;
	/**
	 * Supplies the form views, the dealer code and the application; context is used for toasts,
	 * navigation and finishing.
	 */
	final BussinessInsureExtendEnquiryActivity activity;

	InsureExtendSubmitTask(BussinessInsureExtendEnquiryActivity activity, Activity context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Runs from doInBackground and returns the router's reply map, which is read for return_type
	 * and, on success, return_data.
	 */
	private HashMap submitEnquiry() {
		HashMap params = new HashMap();
		params.put("VIN", UserInfoStore.getInstance(activity).getVin());
		params.put("CUST_NAME", BussinessInsureExtendEnquiryActivity.textOfView(activity.customerNameView));
		params.put("CAR_NO", BussinessInsureExtendEnquiryActivity.textOf(activity.plateEdit));
		params.put("CUST_TEL", BussinessInsureExtendEnquiryActivity.textOf(activity.telEdit));
		params.put("DLR_CODE", activity.dlrCode);
		// 延保类型及期限，延保列表按名称显示
		params.put("EXTEND_TYPE_NAME", activity.insureTypeSpinner.getSelectedItem().toString());
		params.put("EXTEND_TIME_NAME", activity.durationSpinner.getSelectedItem().toString());
		params.put("REMARK", BussinessInsureExtendEnquiryActivity.textOf(activity.remarkEdit));

		// Pre-filled so the catch block has a map to mark: any exception while sending becomes
		// return_type 3, the same as a data error.
		HashMap result = new HashMap();
		try {
			result = new RouterRequester(activity, activity.application).sendRequestWithSession(params,
					new CompositeKey("2001", "20010081"));
		} catch (Exception e) {
			e.printStackTrace();
			result.put("return_type", 3);
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return submitEnquiry();
	}

	@Override
	protected void onPostExecute(Object res) {
		HashMap result = (HashMap) res;
		super.onPostExecute(result);

		activity.dismissProgress();

		// return_type 0 is reported as a network failure and 3 as a bad reply; any other value is
		// treated as a reply carrying a DataResult.
		int returnType = StringUtils.toInt(result.get("return_type"));
		if (returnType == 0) {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else if (3 == returnType) {
			Toast.makeText(context, R.string.network_returndata_error, Toast.LENGTH_SHORT).show();
		} else {
			DataResult dataResult = (DataResult) result.get("return_data");
			// Two codes are checked in turn. The platform code must be "0000" and the business
			// code "20010000". A failing platform code shows a fixed message, and a failing
			// business code shows the server's own message.
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e("BussinessInsureExtendEnquiryActivity", "提交延保询价失败：" + dataResult.toString());
				Toast.makeText(context, R.string.insure_enquiry_error, Toast.LENGTH_SHORT).show();
			} else if ("20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
				// 询价提交成功，转到延保列表
				Toast.makeText(context, "提交延保询价成功", Toast.LENGTH_SHORT).show();
				Navigator.openBussinessInsureExtend(context);
				// Finishing the context removes the submitted form once the list screen is opened.
				context.finish();
			} else {
				Logger.e("BussinessInsureExtendEnquiryActivity", "提交延保询价失败：" + dataResult.toString());
				Toast.makeText(context, dataResult.getBusinessErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
