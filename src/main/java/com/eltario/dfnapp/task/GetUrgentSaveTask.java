/*
 * Loads the emergency help contacts for the current vehicle in the background and shows them:
 * insurer rows go into the list adapter, and the hotline and local county numbers go into four
 * text views. onPreExecute builds the per-vehicle cache key and the request parameters.
 * doInBackground either calls the router or reads the cached list. onPostExecute checks the same
 * network and cache conditions again to decide whether it got a cached list or a server response.
 * A successful server response is parsed, shown and written back to the cache under the same key.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.InsurePhoneAdapter;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public final class GetUrgentSaveTask extends AsyncTask {
	private DfnSherlockActivity activity;
	private DfnApplication app;
	private PullToRefreshListView listView;
	private View headerView;
	private View footerView;
	private InsurePhoneAdapter adapter;
	private ArrayList insurerList;
	private RelativeLayout listContainer;
	private TextView countyView;
	private TextView countyPhoneView;
	private TextView hotlineCountyView;
	private TextView hotlinePhoneView;
	private boolean forceRefresh;
	/**
	 * onPreExecute appends the VIN or "#" to this prefix, so the key is only complete after that
	 * step; for example, VIN "ABC" gives "urgentsavelist_ABC".
	 */
	String cacheKey = "urgentsavelist_";
	/**
	 * On the network path this is replaced by the map the router returns. On the cache path it
	 * holds only "return_list". If the request throws, it holds only "return_type" 3.
	 */
	HashMap resultMap = new HashMap();
	HashMap params = new HashMap();
	CompositeKey request = null;
	
	

	public GetUrgentSaveTask(DfnSherlockActivity activity, DfnApplication app,
			PullToRefreshListView listView, View headerView, View footerView,
			InsurePhoneAdapter adapter, ArrayList insurerList,
			RelativeLayout listContainer, TextView countyView,
			TextView countyPhoneView, TextView hotlineCountyView,
			TextView hotlinePhoneView, boolean forceRefresh) {
		super();
		this.activity = activity;
		this.app = app;
		this.listView = listView;
		this.headerView = headerView;
		this.footerView = footerView;
		this.adapter = adapter;
		this.insurerList = insurerList;
		this.listContainer = listContainer;
		this.countyView = countyView;
		this.countyPhoneView = countyPhoneView;
		this.hotlineCountyView = hotlineCountyView;
		this.hotlinePhoneView = hotlinePhoneView;
		this.forceRefresh = forceRefresh;
	}
	
	private HashMap loadUrgentSaves() {
		// The server is asked only when a network is available and either nothing is cached under
		// the key or a refresh was forced. Otherwise the cache is used, even when it is empty.
		if (app.isNetworkConnected()&&(!app.hasCachedObject(cacheKey)||this.forceRefresh)) {
			try {
				RouterRequester requester = new RouterRequester(activity, app);
				resultMap = requester.sendRequest(params, request);
			} catch (Exception e) {
				e.printStackTrace();
				resultMap.put("return_type", 3);
			}
		} else {
			// Offline or already cached: serve the cached list
			ArrayList list = new ArrayList();
			list = (ArrayList) app.loadCachedObject(cacheKey);
			// A missing cache entry becomes an empty list, so onPostExecute still takes the cached
			// branch and shows just the header with no rows.
			if(list==null){
				list = new ArrayList();
			}
			resultMap.put("return_list",list);
		}
		return resultMap;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadUrgentSaves();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		HashMap response = (HashMap) result;
		super.onPostExecute(response);
		activity.setIndeterminateVisible(false);
		listView.onRefreshComplete();
		// The branch is chosen from the returned list and the live network and cache state at post
		// time, not from a flag kept by loadUrgentSaves.
		if(response.get("return_list")!=null&&(!app.isNetworkConnected()||(app.hasCachedObject(cacheKey)&&!this.forceRefresh))){
			listView.getRefreshableView()
			.addHeaderView(headerView);
			ArrayList list = (ArrayList) response.get("return_list");
			if (!app.isLoggedIn()) {
				listContainer.setVisibility(View.GONE);
			}
			for (int i = 0; i < list.size(); i++) {
				HashMap item = (HashMap) list.get(i);
				// HELP_TYPE is matched case-insensitively. Because each "800" or county row
				// overwrites the text views, the last such row in the list is what stays on
				// screen.
				if ("insurer".equalsIgnoreCase((String) item.get("HELP_TYPE"))) {
					insurerList.add(item);
				} else if ("800".equalsIgnoreCase((String) item
						.get("HELP_TYPE"))) {
					this.hotlineCountyView.setText((CharSequence) item
							.get("COUNTY_NAME"));
					this.hotlinePhoneView.setText((CharSequence) item
							.get("HELP_PHONE"));
				} else {
					this.countyView.setText((CharSequence) item.get("COUNTY_NAME"));
					this.countyPhoneView.setText((CharSequence) item
							.get("HELP_PHONE"));
				}
			}
			adapter.setItems(insurerList);
			return;
		}
		try {
			// A return_type of 0 means a network error and 3 means an exception in the background
			// step. Any other value means "return_data" holds a DataResult.
			int resultType = StringUtils
					.toInt(response.get("return_type"));
			if (resultType == 0) {
				activity.setContentView(R.layout.network_error_layout);
				TextView view = (TextView) activity
						.findViewById(R.id.error_msg);
				view.setText(R.string.network_error);
			} else if (3 == resultType) {
				activity.setContentView(R.layout.network_error_layout);
				TextView view = (TextView) activity
						.findViewById(R.id.error_msg);
				view.setText(R.string.network_returndata_error);
			} else {
				DataResult dataResult = (DataResult) response.get("return_data");
				// "0000" is the only error code treated as success; any other code replaces the
				// screen with the error layout.
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e("GetUrgentSaveTask", "获取消息失败："
							+ dataResult.toString());
					activity.setContentView(R.layout.network_error_layout);
					TextView view = (TextView) activity
							.findViewById(R.id.error_msg);
					view.setText(R.string.getinsure_error);
				} else {
					String msgArray = dataResult.getResult();
					// The server sends "" when there is no data
					if (!"\"\"".equals(msgArray)) {
						listView.getRefreshableView()
								.addHeaderView(headerView);
						// The list is cleared here as well as in onPreExecute, so the rows from
						// this response replace any earlier ones.
						this.insurerList.clear();
						ArrayList list = JsonUtil.getJsonObjectMapper()
								.readValue(dataResult.getResult(), ArrayList.class);
						if (!app.isLoggedIn()) {
							listContainer.setVisibility(View.GONE);
						}
						for (int i = 0; i < list.size(); i++) {
							HashMap item = (HashMap) list.get(i);
							String helpType = (String) item.get("HELP_TYPE");
							if ("insurer".equalsIgnoreCase(helpType)) {
								insurerList.add(item);
							} else if ("800".equalsIgnoreCase(helpType)) {
								this.hotlineCountyView.setText((CharSequence) item
										.get("COUNTY_NAME"));
								this.hotlinePhoneView.setText((CharSequence) item
										.get("HELP_PHONE"));
							} else {
								this.countyView.setText((CharSequence) item
										.get("COUNTY_NAME"));
								this.countyPhoneView.setText((CharSequence) item
										.get("HELP_PHONE"));
							}
						}

						Logger.i("GetUrgentSaveTask", "获取保险公司成功："
								+ dataResult.getResult());
						adapter.setItems(this.insurerList);
						// The whole parsed list is cached, including the hotline and county rows,
						// so the offline path can fill every view again.
						app.saveCachedObject(list, cacheKey);
					} else {
						// With no data, the footer shows the empty message and only
						// pull-from-start stays enabled.
						TextView view = (TextView) footerView
								.findViewById(R.id.listview_foot_more);
						listView.setMode(Mode.PULL_FROM_START);
						view.setText(R.string.getdata_empty);
						listView.getRefreshableView()
								.addFooterView(footerView);
					}
				}
			}
		} catch (Exception e) {
			// Any exception while casting or parsing, including a missing return_data, shows the
			// data error screen.
			activity.setContentView(R.layout.network_error_layout);
			TextView view = (TextView) activity.findViewById(R.id.error_msg);
			view.setText(R.string.network_returndata_error);
		}

	}

	@Override
	protected void onPreExecute() {
		insurerList.clear();
		activity.setIndeterminateVisible(true);
		UserInfoStore userInfo = UserInfoStore.getInstance(activity);
		// Removes the "no data" footer that an earlier run may have added.
		listView.getRefreshableView().removeFooterView(footerView);
		// The cache key is per vehicle, or "#" when not logged in
		if (app.isLoggedIn()) {
			// The VIN is sent only for logged-in users; guests share the "#" cache entry.
			params.put("VIN", userInfo.getVin());
			cacheKey += userInfo.getVin();
		}
		else
		{
			cacheKey += "#";
		}
		request = new CompositeKey("2001", "20010049");

		super.onPreExecute();
	}

}
