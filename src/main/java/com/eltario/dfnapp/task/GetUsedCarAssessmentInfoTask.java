/*
 * Fetches used-car assessment appointments for the user's VIN through a session request and shows
 * them in a pull-to-refresh list. A loadMode of 0 is a fresh load: it replaces the adapter items
 * and reports errors by swapping in the error layout. Any other value appends a page and reports
 * errors or end-of-data in the list footer. The UC_ASSESS_ID of the last row received is stored in
 * the static UsedCarAssessmentInfoActivity.sPageCount and sent back as LAST_ID by the next append,
 * so consecutive pages are chained through that shared field.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.UsedCarAssessmentAdapter;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.activity.UsedCarAssessmentInfoActivity;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public final class GetUsedCarAssessmentInfoTask extends AsyncTask {
	private final String taskTag = "GetUsedCarAssessmentInfoTask";
	private final DfnSherlockActivity activity;
	private final DfnApplication app;
	private final PullToRefreshListView listView;
	private final View footerView;
	private final UsedCarAssessmentAdapter adapter;
	/**
	 * On success this is replaced by the newly parsed list, so the list object passed in by the
	 * caller is not filled with the rows.
	 */
	private ArrayList assessmentList;
	private final int loadMode;

	HashMap result = new HashMap();
	HashMap params = new HashMap();
	CompositeKey request = null;
	
	
	public GetUsedCarAssessmentInfoTask(DfnSherlockActivity activity,
			DfnApplication app, PullToRefreshListView listView, View footerView,
			UsedCarAssessmentAdapter adapter, ArrayList assessmentList, int loadMode) {
		super();
		this.activity = activity;
		this.app = app;
		this.listView = listView;
		this.footerView = footerView;
		this.adapter = adapter;
		this.assessmentList = assessmentList;
		this.loadMode=loadMode;
	}
	
	private HashMap loadAssessmentInfo() {
		try {
			RouterRequester requester = new RouterRequester(activity, app);
			// The session variant of the request is used here. Any exception becomes return_type
			// 3, which onPostExecute handles according to loadMode.
			result = requester.sendRequestWithSession(params, request);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("return_type", 3);
		}
		return result;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadAssessmentInfo();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		HashMap response = (HashMap) result;
		super.onPostExecute(response);
		try {
			activity.setIndeterminateVisible(false);
			listView.onRefreshComplete();
			int resultType = StringUtils
					.toInt(response.get("return_type"));
			// A return_type of 0 always replaces the whole screen, even when an extra page was
			// being appended.
			if (resultType == 0) {
				activity.setContentView(R.layout.network_error_layout);
				TextView view = (TextView) activity
						.findViewById(R.id.error_msg);
				view.setText(R.string.network_error);
			} else if (3 == resultType) {
				if (loadMode == 0){
					activity.setContentView(R.layout.network_error_layout);
					TextView view = (TextView) activity
							.findViewById(R.id.error_msg);
					view.setText(R.string.network_returndata_error);
				}
				else{
					TextView view = (TextView) footerView
							.findViewById(R.id.listview_foot_more);
					listView.setMode(Mode.PULL_FROM_START);
					view.setText(R.string.network_returndata_error);
					listView.getRefreshableView()
					.addFooterView(footerView);
				}
			} else {
				DataResult dataResult = (DataResult) response.get("return_data");
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e(taskTag, "获取二手车评估预约信息失败："
							+ dataResult.toString());
					activity.setContentView(R.layout.network_error_layout);
					TextView view = (TextView) activity
							.findViewById(R.id.error_msg);
					view.setText(R.string.getusedcarassessmentinfo_error);
				} else {
					String serviceArray = dataResult.getResult();
					// The server sends "" when there is no data
					if (!"\"\"".equals(serviceArray)) {
						assessmentList = JsonUtil.getJsonObjectMapper().readValue(
								dataResult.getResult(), ArrayList.class);
						Logger.i(taskTag, "获取二手车评估预约信息成功："
								+ dataResult.getResult());
						if(loadMode==0){
							// A fresh load replaces the shown rows; an append adds the page after
							// them.
							adapter.setItems(assessmentList);
						}
						else{
							adapter.addItems(assessmentList);
						}	
						// The last item's id is sent as LAST_ID when loading the next page
						UsedCarAssessmentInfoActivity.sPageCount = StringUtils.toInt(((HashMap)assessmentList.get(assessmentList.size()-1)).get("UC_ASSESS_ID"));
					} else {
						TextView view = (TextView) footerView
								.findViewById(R.id.listview_foot_more);
						// An empty result on a fresh load clears the list and shows the empty
						// message. On an append it only shows the end-of-data message, and the
						// rows already shown are kept.
						if (loadMode == 0){
							listView.setMode(Mode.PULL_FROM_START);
							view.setText(R.string.getdata_empty);
							assessmentList.clear();
							if(adapter!=null){
								adapter.setItems(assessmentList);
							}
						}
						else{
							listView.setMode(Mode.PULL_FROM_START);
							view.setText(R.string.getalldata_end);
						}
							
						listView.getRefreshableView()
								.addFooterView(footerView);
					}
				}
			}
		} catch (Exception e) {
			// Mirrors the return_type 3 handling: a full error screen on a fresh load, a footer
			// message on an append.
			if (loadMode == 0){
				activity.setContentView(R.layout.network_error_layout);
				TextView view = (TextView) activity
						.findViewById(R.id.error_msg);
				view.setText(R.string.network_returndata_error);
			}
			else{
				TextView view = (TextView) footerView
						.findViewById(R.id.listview_foot_more);
				listView.setMode(Mode.PULL_FROM_START);
				view.setText(R.string.network_returndata_error);
				listView.getRefreshableView()
				.addFooterView(footerView);
			}
		}

	}

	@Override
	protected void onPreExecute() {
		activity.setIndeterminateVisible(true);
		listView.setRefreshing(true);
		HashMap map = this.app.getPersonalInfo();
		if (loadMode == 0){
			// BOTH turns pull-up paging back on after an earlier run limited the list to
			// PULL_FROM_START.
			listView.setMode(Mode.BOTH);
			listView.getRefreshableView().removeFooterView(footerView);
			params.put("VIN", map.get("VIN"));
			params.put("PAGE_SIZE", 20);
			params.put("CURRENT_PAGE", 1);
		}
		else{
			
			params.put("VIN", map.get("VIN"));
			params.put("PAGE_SIZE", 20);
			// CURRENT_PAGE stays 1 on appends too; the server is told where to continue only
			// through LAST_ID.
			params.put("CURRENT_PAGE", 1);
			params.put("LAST_ID", UsedCarAssessmentInfoActivity.sPageCount);
		}
		request = new CompositeKey("2001", "20010021");
		super.onPreExecute();
	}

}
