/*
 * Fetches a page of charging stations for a city and station name, then shows the station count
 * and the rows in the activity's list. onPreExecute builds requestParams and the request key on
 * the UI thread. doInBackground sends them through RouterRequester. onPostExecute reads
 * return_type and return_data from the returned map and either shows an error text or fills the
 * adapter. The last row's CHARGE_STATION_ID is kept in the static ChargePileActivity.pageCount,
 * which a paging run sends back as LAST_ID, and like any AsyncTask an instance can be executed
 * only once.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.ChargePileActivity;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.ChargePileAdapter;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取充电桩信息
 */
public final class ChargePilesTask extends AsyncTask {
		
	/**
	 * Shared between the background fetch and its failure path: when sending throws, this map is
	 * never replaced, so return_type 3 is put into the map created here.
	 */
	HashMap resultMap = new HashMap();
	HashMap requestParams = new HashMap();
	/**
	 * Built in onPreExecute and read in doInBackground, so the task relies on the framework
	 * calling onPreExecute first.
	 */
	CompositeKey request = null;
	private DfnSherlockActivity activity;
	private DfnApplication app;
	
	private PullToRefreshListView listView;
	private View footerView;
	private ChargePileAdapter adapter;
	//数据部分
	private ArrayList chargePiles;
	/**
	 * 0 selects first-page handling, which replaces items and reports errors in the location hint;
	 * any other value appends items and reports errors in the list footer. The constructor sets it
	 * to 0.
	 */
	private int loadType;
	private String city; //查询条件
	private String stationName; //查询条件
	
	public ChargePilesTask(DfnSherlockActivity activity, DfnApplication app, PullToRefreshListView listView,
			View footerView, ChargePileAdapter adapter, ArrayList chargePiles,
			String city, String stationName){
		
		this.activity = activity;
		this.app = app;
		this.listView = listView;
		this.footerView = footerView;
		this.adapter = adapter;
		this.chargePiles = chargePiles;
		this.loadType = 0;
		
		// Null becomes empty, and a name of two or more characters is cut to its first two, e.g.
		// "上海市" becomes "上海", while a one-character name is kept as is.
		this.city = city == null ? "" : city;
		if (null != this.city && this.city.length() >= 2){
			this.city = this.city.substring(0, 2);
		}
		
		this.stationName = stationName == null ? "" : stationName;
	}
	
	private HashMap fetchChargePiles(){
		
		try{
			resultMap = new RouterRequester(activity, this.app)
					.sendRequest(requestParams, request);
		}catch(Exception e){
			e.printStackTrace();
			// Marks a thrown request as return_type 3, which onPostExecute shows as a
			// returned-data error.
			resultMap.put("return_type", 3);
		}
		return resultMap;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return fetchChargePiles();
	}

	@Override
	protected final void onPostExecute(Object result) {
		HashMap resultMap = (HashMap)result;
		super.onPostExecute(resultMap);
		activity.setIndeterminateVisible(false);

		try{
			// return_type 0 shows the network error hint and 3 shows the data error; any other
			// value is treated as a response carrying a DataResult.
			int returnType = StringUtils.toInt(resultMap.get("return_type"));
			if (returnType == 0) {
				((TextView)activity.findViewById(R.id.locationhints)).setText(R.string.network_error);
			} else if (3 == returnType) {
				if (this.loadType == 0) {
					((TextView)activity.findViewById(R.id.locationhints)).setText(R.string.network_returndata_error);
				} else {
					TextView textMore = (TextView) footerView.findViewById(R.id.listview_foot_more);
					listView.setMode(Mode.PULL_FROM_START);
					textMore.setText(R.string.network_returndata_error);
					listView.getRefreshableView().addFooterView(footerView);
				}
			} else {
				DataResult dataResult = (DataResult)resultMap.get("return_data");
				// Only error code "0000", compared ignoring case, counts as success.
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e("GetChargePilesTask","获取消息失败：" + dataResult.toString());
					((TextView)activity.findViewById(R.id.locationhints)).setText(R.string.getnotification_error);
				} else {
					String notifications = "\"\"";
					// A result equal to the two-character text "" (an empty JSON string) means no
					// stations; anything else is parsed as a JSON array of maps.
					if (!notifications.equals(dataResult.getResult())) {
						chargePiles = JsonUtil.getJsonObjectMapper().readValue(dataResult.getResult(), 
								ArrayList.class);
						Logger.i("GetChargePilesTask","获取通知成功："+dataResult.getResult());
						((TextView)activity.findViewById(R.id.locationhints)).setText("充电站点数目为:" + chargePiles.size());
						if (this.loadType == 0) {
							adapter.setItems(chargePiles);
						} else {
							adapter.addItems(chargePiles);
						}
						
						//获取分页标签		
						ChargePileActivity.pageCount = StringUtils.toInt((((HashMap)chargePiles.get(chargePiles.size() - 1))
								.get("CHARGE_STATION_ID")));
					} else {
						((TextView)activity.findViewById(R.id.locationhints)).setText("充电站点数目为0");
						// This branch never reassigns the field, so what is cleared here is the
						// list passed to the constructor, which is then handed to the adapter as
						// its empty item list.
						this.chargePiles.clear();
						if (null != adapter) {
							adapter.setItems(this.chargePiles);
						}
					}
				}

			}	
		}catch(Exception e){
			// Any exception from parsing or view lookup falls back to the same messages as
			// return_type 3.
			if (this.loadType == 0) {
				((TextView)activity.findViewById(R.id.locationhints)).setText(R.string.network_returndata_error);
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
		super.onPreExecute();
		activity.setIndeterminateVisible(true);
		// Pull gestures are disabled while the request runs; only the error branches for a
		// non-zero loadType set PULL_FROM_START again.
		listView.setMode(Mode.DISABLED);
		if (this.loadType == 0) {
			// A first-page load removes the footer so that an earlier error footer does not
			// remain; the error branches add it back.
			listView.getRefreshableView().removeFooterView(footerView);
			this.requestParams.put("PAGE_SIZE", 20);
			this.requestParams.put("CURRENT_PAGE", 1);
			this.requestParams.put("CITY", this.city);
			this.requestParams.put("CHARGE_STATION_NAME", this.stationName);
		} else {
			this.requestParams.put("PAGE_SIZE", 20);
			this.requestParams.put("CURRENT_PAGE", 1);
			// LAST_ID carries the key taken from the previous page's last row, while CURRENT_PAGE
			// stays 1 in both branches.
			this.requestParams.put("LAST_ID", ChargePileActivity.pageCount);
			this.requestParams.put("CITY", this.city);
			this.requestParams.put("CHARGE_STATION_NAME", this.stationName);
			
		}
		
		request = new CompositeKey("2001", "20010024");
	}

}
