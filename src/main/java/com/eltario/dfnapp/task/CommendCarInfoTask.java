/*
 * Loads the recommended car purchase records for the signed-in user's IC card number, 20 per
 * request, into a pull-to-refresh list. onPreExecute starts the refresh indicator and builds the
 * request. doInBackground sends it with sendRequestWithSession. onPostExecute maps the return code
 * to an error screen, a footer message or adapter data. A first load (loadType 0) replaces the
 * adapter's rows and swaps the whole layout for network_error_layout on failure, while a later
 * load appends rows and reports errors in the footer. The LAST_ID of the final record is stored in
 * the static CommendCarInfoActivity.emptyValue and sent with the next page request.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.CommendCarInfoActivity;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.CommendCarAdapter;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取推荐购车信息
 */
public final class CommendCarInfoTask extends AsyncTask {
	private final String tag = "GetCommendCarInfoTask";	
	
	/**
	 * When sending throws, return_type 3 is written into this pre-built map, because the request's
	 * result never replaces it.
	 */
	HashMap resultMap = new HashMap();
	HashMap requestParams = new HashMap();
	CompositeKey request = null;
	private final DfnSherlockActivity activity;
	private final DfnApplication app;
	
	private final PullToRefreshListView listView;
	private final View footerView;
	private final CommendCarAdapter adapter;
	//数据部分
	private ArrayList commendRecords;

	/**
	 * 0 means a fresh load that replaces the list; any other value means loading the next page and
	 * appending it.
	 */
	private final int loadType;

	
	public CommendCarInfoTask(DfnSherlockActivity activity, DfnApplication app, PullToRefreshListView listView,
			View footerView, CommendCarAdapter adapter, ArrayList commendRecords,int loadType){

		this.activity = activity;
		this.app = app;
		this.listView = listView;
		this.footerView = footerView;
		this.adapter = adapter;
		this.commendRecords = commendRecords;
		this.loadType = loadType;
	}
	
	private HashMap fetchCommendCarInfo(){
		try{
			resultMap = new RouterRequester(activity, this.app)
					.sendRequestWithSession(requestParams, request);
		}catch(Exception e){
			e.printStackTrace();
			resultMap.put("return_type", 3);
		}
		return resultMap;
	}
	
	@Override
	final protected Object doInBackground(Object... params) {
		return fetchCommendCarInfo();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		HashMap resultMap = (HashMap)result;
		super.onPostExecute(resultMap);
		
		try {
			activity.setIndeterminateVisible(false);			
			// Ends the refresh state started in onPreExecute before any branch is taken, so the
			// indicator stops on success and on each error path inside the try.
			listView.onRefreshComplete();
			int returnType = StringUtils.toInt(resultMap.get("return_type"));
			if (returnType == 0) {
				// Replacing the content view discards the list, so the next lookup finds error_msg
				// in network_error_layout.
				activity.setContentView(R.layout.network_error_layout);
				((TextView)activity.findViewById(R.id.error_msg)).setText(R.string.network_error);
			} else if (3 == returnType) {
				if (this.loadType == 0) {
					activity.setContentView(R.layout.network_error_layout);
					((TextView)activity.findViewById(R.id.error_msg)).setText(R.string.network_returndata_error);
				} else {
					TextView textMore = (TextView) footerView.findViewById(R.id.listview_foot_more);
					listView.setMode(Mode.PULL_FROM_START);
					textMore.setText(R.string.network_returndata_error);
					listView.getRefreshableView().addFooterView(footerView);
				}
			} else {
				DataResult dataResult = (DataResult)resultMap.get("return_data");
				// Success needs error code "0000"; anything else logs the DataResult and shows the
				// fetch error screen.
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e(tag,"获取推荐购车信息失败：" + dataResult.toString());
					activity.setContentView(R.layout.network_error_layout);
					((TextView)activity.findViewById(R.id.error_msg)).setText(R.string.getcommendcarinfo_error);
				} else {
					String notifications = "\"\"";
					// A result equal to "" (an empty JSON string) skips all further handling, so
					// the list keeps its earlier rows.
					if (!notifications.equals(dataResult.getResult())) {
						HashMap hm = 
								JsonUtil.getJsonObjectMapper().readValue(dataResult.getResult(), 
								HashMap.class);
						// The parsed object must hold CommendRecorde; if the key is missing,
						// toString throws and the outer catch shows the data error.
						if (!StringUtils.isBlank(hm.get("CommendRecorde").toString())) {
							commendRecords = 
									(ArrayList)hm.get("CommendRecorde");
							Logger.i(tag,"获取推荐购车信息成功："+dataResult.getResult());
							if (this.loadType == 0) {					
								adapter.replaceData(commendRecords);
								
							} else {
								adapter.addData(commendRecords);
							}	
							//获取分页标签
							CommendCarInfoActivity.emptyValue = String.valueOf(((HashMap)commendRecords.get(commendRecords.size() - 1))
									.get("LAST_ID"));
						}
						else
						{
							TextView textMore = (TextView) footerView.findViewById(R.id.listview_foot_more);
							// On a first load a blank record list means there is no data, so the
							// list is cleared; on a later page it means every record has already
							// been loaded.
							if (this.loadType == 0) {
								listView.setMode(Mode.PULL_FROM_START);
								textMore.setText(R.string.getdata_empty);
								this.commendRecords.clear();
								if (null != adapter) {
									adapter.replaceData(this.commendRecords);
								}
							} else {
								listView.setMode(Mode.PULL_FROM_START);
								textMore.setText(R.string.getalldata_end);
							}
							listView.getRefreshableView().addFooterView(footerView);
						}
					} 
				}
			}
		} catch (Exception e) {
			if (this.loadType == 0) {
				activity.setContentView(R.layout.network_error_layout);
				((TextView)activity.findViewById(R.id.error_msg)).setText(R.string.network_returndata_error);
			} else {
				TextView textMore = (TextView) footerView.findViewById(R.id.listview_foot_more);
				listView.setMode(Mode.PULL_FROM_START);
				textMore.setText(R.string.network_returndata_error);
				listView.getRefreshableView().addFooterView(footerView);	
			}
		}	
	}

	@Override
	protected final void onPreExecute() {
		activity.setIndeterminateVisible(true);
		// Shows the refresh header, which onRefreshComplete in onPostExecute closes.
		listView.setRefreshing(true);
		HashMap personalInfo = app.getPersonalInfo();
		if (this.loadType == 0) {
			// A fresh load enables pulling from both ends and removes any old footer, which the
			// empty and error paths add back.
			listView.setMode(Mode.BOTH);
			listView.getRefreshableView().removeFooterView(footerView);
			this.requestParams.put("COMMENDER_CARD_ID", personalInfo.get("IC_CARD_NO"));
			this.requestParams.put("PAGE_SIZE", 20);
			this.requestParams.put("CURRENT_PAGE", 1);
		} else {
			this.requestParams.put("COMMENDER_CARD_ID", personalInfo.get("IC_CARD_NO"));
			this.requestParams.put("PAGE_SIZE", 20);
			this.requestParams.put("CURRENT_PAGE", 1);
			// Paging also sends the cursor saved from the previous page's last record.
			this.requestParams.put("LAST_ID", CommendCarInfoActivity.emptyValue);
		}

		request = new CompositeKey("2001", "20010019");
		super.onPreExecute();
	}
}
