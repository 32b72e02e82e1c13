/*
 * Loads a page of agency booking records for the signed-in user's IC card into a pull-to-refresh
 * list. onPreExecute runs on the UI thread: it shows the busy indicator and builds params and
 * request. fetchData then sends them on the background thread and stores the router reply in
 * result. onPostExecute, back on the UI thread, reads return_type and either shows an error screen
 * or footer, or fills the adapter. Paging is shared through the static
 * AgencyBookingInfoActivity.pageIndex: each non-empty success sets it from the last row, and each
 * load-more request sends it back as LAST_ID.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.AgencyBookingInfoActivity;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.AgencyBookingAdapter;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public final class AgencyBookingInfoTask extends
		AsyncTask<Object, Object, HashMap<String, Object>> {
	private DfnSherlockActivity activity;
	private DfnApplication app;
	private AgencyBookingAdapter adapter;
	private View footerView;
	/**
	 * Zero means a first-page load: the footer is removed, pulling from both ends is allowed and
	 * the adapter's rows are replaced. Any other value asks for the rows after pageIndex and
	 * appends them, and reports failures in the footer instead of replacing the screen.
	 */
	private int loadMode;
	/**
	 * Written by fetchData on the background thread and handed to onPostExecute; if the request
	 * throws, this initial map gets return_type 3 so the data-error path runs.
	 */
	HashMap<String, Object> result = new HashMap<String, Object>();
	/**
	 * Filled in onPreExecute before the background step reads it, so it is complete by the time
	 * fetchData starts.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	CompositeKey request = null;

	// ListView控件
	private PullToRefreshListView listView;
	/**
	 * Starts as the caller's list; on success it is replaced by the freshly parsed page, and on an
	 * empty first load it is cleared and handed back to the adapter.
	 */
	private ArrayList dataList;

	public AgencyBookingInfoTask(DfnSherlockActivity activity,
								 DfnApplication app, PullToRefreshListView listView,
								 View footerView, AgencyBookingAdapter adapter,
								 ArrayList dataList, int loadMode) {
		this.activity = activity;
		this.app = app;
		this.listView = listView;
		this.footerView = footerView;
		this.adapter = adapter;
		this.dataList = dataList;
		this.loadMode = loadMode;
	}

	@Override
	protected final HashMap<String, Object> doInBackground(Object... obj) {
		return fetchData();
	}

	@Override
	protected final void onPostExecute(HashMap<String, Object> result) {
		super.onPostExecute(result);
		try {
			activity.setIndeterminateVisible(false);
			// 停止刷新
			listView.onRefreshComplete();

			// return_type drives the outcome: 0 is a network failure, 3 a failed request
			// (including one that threw in fetchData), and any other value means return_data holds
			// the server reply.
			int retCode = StringUtils.toInt(result.get("return_type"));
			if (retCode == 0) {
				// 网络错误，显示网络错误页面
				activity.setContentView(R.layout.network_error_layout);
				TextView tv = (TextView) activity
						.findViewById(R.id.error_msg);
				tv.setText(R.string.network_error);
			} else if (3 == retCode) {
				// 获取网络数据错误
				if (loadMode == 0) {
					activity.setContentView(R.layout.network_error_layout);
					TextView tv = (TextView) activity
							.findViewById(R.id.error_msg);
					tv.setText(R.string.network_returndata_error);
				} else {
					// When appending, rows already shown stay put; the error goes into the footer
					// and pull-up is turned off.
					TextView listViewFootView = (TextView) footerView
							.findViewById(R.id.listview_foot_more);
					// 不允许上拉刷新
					listView.setMode(Mode.PULL_FROM_START);
					listViewFootView.setText(R.string.network_returndata_error);
					listView.getRefreshableView()
							.addFooterView(footerView);
				}

			} else {
				DataResult dataResult = (DataResult) result
						.get("return_data");

				// A reply whose error code is not 0000 (case ignored) replaces the whole screen,
				// even in append mode.
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e("GetNotificationTask", "获取代办预约信息失败：" + dataResult.toString());
					activity.setContentView(R.layout.network_error_layout);
					TextView error_msg = (TextView) activity
							.findViewById(R.id.error_msg);
					error_msg.setText(R.string.getagencybookinginfo_error);
				} else {
					// The server signals no rows by returning a JSON empty string literal, two
					// quote characters, instead of an array.
					if (!"\"\"".equals(dataResult.getResult())) {
						dataList = JsonUtil.getJsonObjectMapper().readValue(
								dataResult.getResult(), ArrayList.class);

						// 打印返回结果
						Logger.i("GetNotificationTask", "获取代办预约信息成功：" +dataResult.getResult());

						if (loadMode == 0) {
							adapter.setItems(dataList);
						} else {
							adapter.addItems(dataList);
						}
						// The last row's AGENT_SE_ID becomes the paging cursor: if the page ends
						// with a row whose AGENT_SE_ID is 57, pageIndex becomes 57 and the next
						// load-more request sends LAST_ID 57.
						AgencyBookingInfoActivity.pageIndex = StringUtils
								.toInt(((HashMap<String, Object>) dataList
										.get(dataList.size() - 1))
										.get("AGENT_SE_ID"));
					} else {
						TextView listViewFootView = (TextView) footerView
								.findViewById(R.id.listview_foot_more);
						// An empty first load clears the list and shows the empty message; an
						// empty append means every row is already shown, so the end message
						// appears instead.
						if (loadMode == 0) {
							listView.setMode(Mode.PULL_FROM_START);
							listViewFootView.setText(R.string.getdata_empty);
							dataList.clear();

							if (adapter != null) {
								adapter.setItems(dataList);
							}
						} else {
							// 不允许刷新（拉到底获取全部数据后）
							listView.setMode(Mode.PULL_FROM_START);
							listViewFootView
									.setText(R.string.getalldata_end);
						}
						// The footer is added only in these end states; a first load removes it
						// again in onPreExecute, so a later refresh starts without it.
						listView.getRefreshableView()
								.addFooterView(footerView);
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading the reply, such as a JSON parse error or a missing view,
			// is shown the same way as return_type 3.
			if (loadMode == 0) {
				activity.setContentView(R.layout.network_error_layout);
				TextView tv = (TextView) activity
						.findViewById(R.id.error_msg);
				tv.setText(R.string.network_returndata_error);
			} else {
				TextView listViewFootView = (TextView) footerView
						.findViewById(R.id.listview_foot_more);
				// 不允许上拉刷新
				listView.setMode(Mode.PULL_FROM_START);
				listViewFootView.setText(R.string.network_returndata_error);
				listView.getRefreshableView()
						.addFooterView(footerView);
			}
		}
	}

	@Override
	protected final void onPreExecute() {

		activity.setIndeterminateVisible(true);
		// Runs on the UI thread before doInBackground, so the busy indicator, list state and
		// request parameters are all set up first.
		listView.setRefreshing(true);
		HashMap<String, Object> personalInfo = app.getPersonalInfo();
		if (loadMode == 0) {
			// 显示两侧刷新头部
			listView.setMode(Mode.BOTH);
			listView.getRefreshableView()
					.removeFooterView(footerView);
			params.put("IC_CARD_NO", personalInfo.get("IC_CARD_NO"));
			params.put("PAGE_SIZE", 20);
			params.put("CURRENT_PAGE", 1);

		} else {
			params.put("IC_CARD_NO", personalInfo.get("IC_CARD_NO"));
			params.put("PAGE_SIZE", 20);
			params.put("CURRENT_PAGE", 1);
			// Load-more requests differ from a first load only by LAST_ID, the cursor saved from
			// the previous page; CURRENT_PAGE stays 1 in both modes.
			params.put("LAST_ID", AgencyBookingInfoActivity.pageIndex);
		}

		// RequestMapping地址
		request = new CompositeKey("2001","20010023");
		super.onPreExecute();
	}

	private HashMap<String, Object> fetchData() {
		try {
			// 实例化网络请求
			RouterRequester requester = new RouterRequester(this.activity,
					this.app);
			// Runs on the background thread; the returned map replaces result, and if anything
			// throws, the initial map is kept and marked with return_type 3.
			result = requester.sendRequestWithSession(params,request);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("return_type", 3);
		}
		return result;
	}
}
