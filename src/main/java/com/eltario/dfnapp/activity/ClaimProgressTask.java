/*
 * Fetches the claim progress for the user's car in the background and paints it into
 * ClaimProgressActivity's three-step indicator. onPreExecute shows a progress dialog, and
 * doInBackground sends one router request keyed by the car's VIN and a claim number. onPostExecute
 * dismisses the dialog, checks the transport result, the platform code and the business code in
 * turn, then parses the returned JSON list. On the activity's first load it also fills the
 * claim-number spinner from that list. Later runs read the spinner's selected item, so the spinner
 * must be populated before a run that is not a first load.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;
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

final class ClaimProgressTask extends AsyncTask {

	final ClaimProgressActivity activity;

	ClaimProgressTask(ClaimProgressActivity activity) {
		this.activity = activity;
	}

	/**
	 * Nothing throws out of here: any exception, such as a missing car-info map or an empty
	 * spinner, yields a map whose return_type is 3, which onPostExecute reports as a data error.
	 */
	private HashMap requestProgress() {
		HashMap map = new HashMap();
		try {
			RouterRequester request = new RouterRequester(activity.context, activity.application);
			HashMap parameter = new HashMap();
			parameter.put("VIN", activity.application.getUserCarInfo().get("VIN"));
			// On first load no claim number is known yet, so an empty one is sent; afterwards the
			// spinner's current item chooses which claim is shown.
			if (activity.firstLoad)
				parameter.put("COMPENSATE_NO","");
			else
				parameter.put("COMPENSATE_NO", activity.compensateNoSpinner.getSelectedItem().toString());
			
			map = request.sendRequest(parameter, new CompositeKey("2001", "20010018"));
		} catch (Exception e) {
			e.printStackTrace();
			map.put("return_type", 3);
		}
		return map;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return requestProgress();
	}

	@Override
	protected final void onPostExecute(Object object) {
		HashMap map = (HashMap)object;
		super.onPostExecute(map);
		// 关闭正在转的进度条
		if (activity.loadingDialog.isShowing()) {
			activity.dismissProgress();
		// return_type 0 shows the enable-network toast and 3 is the failure set by
		// requestProgress; any other value is taken as a response whose return_data holds a
		// DataResult.
		int resultType = StringUtils.toInt(map.get("return_type"));
		if (resultType == 0) {
			Navigator.showToast(activity.context, "请打开网络连接后重试！");
		}else if (3 == resultType) {
			Navigator.showToast(activity.context, "获取网络数据错误！");
		} else  {

			DataResult dataResult = (DataResult) map.get("return_data");
			// 平台返回错误
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e("ComplainProgressActivity", "获取理赔进度失败：" + dataResult.toString());
				String message = "获取理赔进度失败：" + dataResult.getErrorMessage();
				Navigator.showToast(activity.context, message);
			}
			// 平台返回业务错误
			else if (!"20010000".equalsIgnoreCase(
					dataResult.getBusinessErrorCode())) {
				Logger.e("ComplainProgressActivity", "获取理赔进度失败：" + dataResult.toString());
				String message = "获取理赔进度失败：" + dataResult.getBusinessErrorMessage();
				Navigator.showToast(activity.context, message);
			} else {
				// 平台返回正确;
				if (!("\"\"".equals(dataResult.getResult()))){
					try {
						Logger.i("ComplainProgressActivity", dataResult.getResult());

						ArrayList<HashMap> resultList = JsonUtil.getJsonObjectMapper().readValue(dataResult.getResult(), ArrayList.class);
						if (activity.firstLoad){
							// records is cleared before refilling, so the spinner lists only the
							// claim numbers from this response.
							activity.records.clear();
							for (HashMap hashMap : resultList){
								activity.records.add(hashMap.get("COMPENSATE_NO"));
							}
							ArrayAdapter<String> adapter = new ArrayAdapter(activity.context,R.layout.careappointment_textview, activity.records);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							activity.compensateNoSpinner.setAdapter(adapter);
	                }
						// The indicator always shows the first record; an empty list throws here
						// and lands in the catch, which shows a failure toast.
						HashMap hashMap = resultList.get(0);
						String status = (String)hashMap.get("STATUS");
						// Statuses map to how many steps are reached: a means none, 2/b/c the
						// first, 3/d the first two, and 4/5/e/f all three. A reached step gets the
						// reach drawable and theme colour; the others get the unreach drawable and
						// tab colour. currentStatusText names the stage. Example: status "d" marks
						// assessed and submitted as reached and closed as pending. Any other
						// status leaves the indicator as it was, but the dates below are still
						// set.
						if (status.equalsIgnoreCase("a")){
							activity.firstCircle.setImageResource(R.drawable.progress_point_unreach);
							activity.firstText.setText(R.string.claimstatus_assessed);
							activity.firstText.setTextColor(activity.getResources().getColor(R.color.selected_tabtext));
							
							activity.secondCircle.setImageResource(R.drawable.progress_point_unreach);
							activity.secondText.setText(R.string.claimstatus_submitted);
							activity.secondText.setTextColor(activity.getResources().getColor(R.color.selected_tabtext));
							
							activity.thirdCircle.setImageResource(R.drawable.progress_point_unreach);
							activity.thirdText.setText(R.string.claimstatus_closed);
							activity.thirdText.setTextColor(activity.getResources().getColor(R.color.selected_tabtext));
							
							activity.currentStatusText.setText(R.string.claimstatus_assessing);
							
						}else if(status.equalsIgnoreCase("2") || status.equalsIgnoreCase("b") || status.equalsIgnoreCase("c")) {
							activity.firstCircle.setImageResource(R.drawable.progress_point_reach);
							activity.firstText.setText(R.string.claimstatus_assessed);
							activity.firstText.setTextColor(activity.getResources().getColor(R.color.themered));
							
							activity.secondCircle.setImageResource(R.drawable.progress_point_unreach);
							activity.secondText.setText(R.string.claimstatus_submitted);
							activity.secondText.setTextColor(activity.getResources().getColor(R.color.selected_tabtext));
							
							activity.thirdCircle.setImageResource(R.drawable.progress_point_unreach);
							activity.thirdText.setText(R.string.claimstatus_closed);
							activity.thirdText.setTextColor(activity.getResources().getColor(R.color.selected_tabtext));
							
							activity.currentStatusText.setText(R.string.claimstatus_assessed);
						}else if(status.equalsIgnoreCase("3") || status.equalsIgnoreCase("d")) {
							activity.firstCircle.setImageResource(R.drawable.progress_point_reach);
							activity.firstText.setText(R.string.claimstatus_assessed);
							activity.firstText.setTextColor(activity.getResources().getColor(R.color.themered));
							
							activity.secondCircle.setImageResource(R.drawable.progress_point_reach);
							activity.secondText.setText(R.string.claimstatus_submitted);
							activity.secondText.setTextColor(activity.getResources().getColor(R.color.themered));
							
							activity.thirdCircle.setImageResource(R.drawable.progress_point_unreach);
							activity.thirdText.setText(R.string.claimstatus_closed);
							activity.thirdText.setTextColor(activity.getResources().getColor(R.color.selected_tabtext));
							
							activity.currentStatusText.setText(R.string.claimstatus_submitted);
						}else if(status.equalsIgnoreCase("4") || status.equalsIgnoreCase("5") || status.equalsIgnoreCase("e") || status.equalsIgnoreCase("f")) {
							activity.firstCircle.setImageResource(R.drawable.progress_point_reach);
							activity.firstText.setText(R.string.claimstatus_assessed);
							activity.firstText.setTextColor(activity.getResources().getColor(R.color.themered));
							
							activity.secondCircle.setImageResource(R.drawable.progress_point_reach);
							activity.secondText.setText(R.string.claimstatus_submitted);
							activity.secondText.setTextColor(activity.getResources().getColor(R.color.themered));
							
							activity.thirdCircle.setImageResource(R.drawable.progress_point_reach);
							activity.thirdText.setText(R.string.claimstatus_closed);
							activity.thirdText.setTextColor(activity.getResources().getColor(R.color.themered));
							
							activity.currentStatusText.setText(R.string.claimstatus_closed);
						}
						// Each date is cast to CharSequence, so a non-string value throws and the
						// catch reports a failure.
						activity.assessedDateText.setText((CharSequence)hashMap.get("ASSESSED_DATE"));
						activity.submittedDateText.setText((CharSequence)hashMap.get("SUBMITTED_DATE"));
						activity.returnedDateText.setText((CharSequence)hashMap.get("RETURNED_DATE"));
					} catch (Exception e) {
						Logger.e("ComplainProgressActivity", "", e);
						Navigator.showToast(activity.context, "获取理赔进度失败");
					}
				}else
				{
					Logger.e("ComplainProgressActivity", "该用户没有理赔进度：" + dataResult.toString());
					// This replaces the whole content view, so the indicator widgets held by the
					// activity leave the screen. The error title is blanked, and the message says
					// there is no claim progress.
					activity.setContentView(R.layout.network_error_layout);
					TextView errorTitle = (TextView)activity.findViewById(R.id.error_title);
					errorTitle.setText("");
					TextView errorMsg = (TextView)activity.findViewById(R.id.error_msg);
					errorMsg.setText(R.string.getclaimprogressempty_error);
				}
			}
		}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(R.string.getting);
	}

}
