/*
 * Loads one page of car rental bookings in the background and shows it in a pull-to-refresh list.
 * onPreExecute runs on the UI thread: it shows the busy indicator, resets the list on a fresh load
 * and fills the caller's params map. doInBackground sends that map through RouterRequester.
 * onPostExecute hides the indicator and then does one of three things: it swaps in an error
 * layout, it shows an empty or end-of-data footer, or it hands the parsed rows to the adapter.
 * Paging uses a cursor: the UPTDATETIME of the last row received is kept in
 * CarRentalBookingSearchActivity.searchKeyword and sent back as LASTTIME on the next append load.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.activity.carrental.CarRentalBookingSearchActivity;
import com.eltario.dfnapp.adapter.CarRentalBookingAdapter;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public final class CarRentalBookingTask extends AsyncTask{
	private DfnApplication application;
	private DfnSherlockActivity activity;
	private PullToRefreshListView listView;
	private View footerView;
	private CarRentalBookingAdapter adapter;
	/**
	 * Starts as the caller's list. A successful parse replaces the reference, so the caller's list
	 * is touched only by the clear on an empty fresh load.
	 */
	private ArrayList dataList;
	/**
	 * Replaced by the router's map when the request succeeds; if sendRequest throws, loadData
	 * marks this initial map with return_type 3.
	 */
	HashMap result = new HashMap();
	/**
	 * 0 means a fresh load that replaces the list; any other value appends a further page.
	 */
	private int loadType;
	com.eltario.dfnapp.model.CompositeKey request = null;
	/**
	 * Owned by the caller and changed in onPreExecute, so its SIZE and LASTTIME entries keep
	 * whatever the last task run with it put there.
	 */
	private HashMap params;
	public CarRentalBookingTask(DfnSherlockActivity activity,  DfnApplication application, PullToRefreshListView listView, View footerView, CarRentalBookingAdapter allOrdersAdapter, ArrayList dataList, int loadType, HashMap params) {
		super();
		this.activity = activity;
		this.application = application;
		this.listView = listView;
		this.footerView = footerView;
		this.adapter = allOrdersAdapter;
		this.dataList = dataList;
		this.loadType = loadType;
		this.params = params;
	}

	/**
	 * Wraps params under the PARAM key and turns any exception into return_type 3, so
	 * onPostExecute shows the return-data error instead of failing.
	 */
	private HashMap loadData() {
		try {
			RouterRequester router = new RouterRequester(activity,application);
			HashMap router_param = new HashMap();
			router_param.put("PARAM", params);
			result = router.sendRequest(router_param, request);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("return_type", 3);
			return result;
		}
		return result;
	}

	@Override
	protected final void onPreExecute() {
		activity.setIndeterminateVisible(true);
		// Fresh load: allows pulling from both ends again, drops any footer left by an earlier run
		// and sends an empty LASTTIME so paging starts from the beginning.
		if(loadType == 0){
			listView.setMode(Mode.BOTH);
			listView.getRefreshableView().removeFooterView(footerView);
			params.put("SIZE", "20");
			params.put("LASTTIME", "");
		}else{
			params.put("SIZE", "20");
			// Append load: LASTTIME carries the UPTDATETIME of the last row of the previous page,
			// stored at the end of onPostExecute.
			params.put("LASTTIME", CarRentalBookingSearchActivity.searchKeyword);
		}
		request = new com.eltario.dfnapp.model.CompositeKey("2001","20010074");
		super.onPreExecute();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadData();
	}

	@Override
	@SuppressWarnings("unchecked")
    protected final void onPostExecute(Object result) {
		HashMap valuelist = (HashMap) result;

		super.onPostExecute(valuelist);
		try{
			activity.setIndeterminateVisible(false);
			listView.onRefreshComplete();
			// return_type 0 always replaces the whole screen. 3 does so only on a fresh load; an
			// append keeps the rows already shown and reports the error in the footer.
			int request_type = StringUtils.toInt(valuelist.get("return_type"));
			if(request_type == 0){//网络错误
				activity.setContentView(R.layout.network_error_layout);
				TextView tv = (TextView) activity.findViewById(R.id.error_msg);
				tv.setText(R.string.network_error);
				return;
			}else if(3 == request_type){
				if(loadType == 0){
					activity.setContentView(R.layout.network_error_layout);
					TextView tv = (TextView) activity.findViewById(R.id.error_msg);
					tv.setText(R.string.network_returndata_error);
				}else{
					TextView textView = (TextView)footerView.findViewById(R.id.listview_foot_more);
					listView.setMode(Mode.PULL_FROM_START);
					textView.setText(R.string.network_returndata_error);
					listView.getRefreshableView().addFooterView(footerView);
				}
				return;
			}
			//获取的接口属错误信息
			DataResult data = (DataResult)valuelist.get("return_data");
			// Any error code other than 0000, compared ignoring case, replaces the screen with the
			// notification error layout.
			if(!"0000".equalsIgnoreCase(data.getErrorCode())){
				Logger.e("GetCarRentalBookingTask","获取租车信息失败："+data.toString());
				activity.setContentView(R.layout.network_error_layout);
				TextView tv = (TextView) activity.findViewById(R.id.error_msg);
				tv.setText(R.string.getnotification_error);
				return;
			}
			// A result of exactly two double quotes means no rows. A fresh load shows the empty
			// message and clears the list; an append shows the end-of-data message. Either way,
			// pulling is limited to the start.
			if(!"\"\"".equals(data.getResult())){
				dataList = JsonUtil.getJsonObjectMapper().readValue(data.getResult(), ArrayList.class);
				Logger.i("GetCarRentalBookingTask","获取租车信息成功："+data.getResult());
			}else{
				TextView textView = (TextView)footerView.findViewById(R.id.listview_foot_more);
				if(loadType == 0){
					listView.setMode(Mode.PULL_FROM_START);
					textView.setText(R.string.getdata_empty);
					dataList.clear();
					if(adapter!=null)
						adapter.setItems(dataList);
				}else{
					listView.setMode(Mode.PULL_FROM_START);
					textView.setText(R.string.getalldata_end);
				}
				listView.getRefreshableView().addFooterView(footerView);
				return;
			}
			// For example, a page of 20 rows replaces the adapter's items when loadType is 0 and
			// is added after the existing rows otherwise.
			if(loadType == 0){
				adapter.setItems(dataList);
			}else{
				adapter.addItems(dataList);
			}
			// If the parsed array is empty, the index here is -1 and the call throws, which the
			// catch below reports like a bad response.
			CarRentalBookingSearchActivity.searchKeyword = ((HashMap)dataList.get(dataList.size()-1)).get("UPTDATETIME").toString();
		}catch(Exception e){
			// Any failure while handling the response, such as a missing return_data or JSON that
			// cannot be parsed, is reported the same way as return_type 3.
			if(loadType == 0){
				activity.setContentView(R.layout.network_error_layout);
				TextView tv = (TextView) activity.findViewById(R.id.error_msg);
				tv.setText(R.string.network_returndata_error);
			}else{
				TextView textView = (TextView)footerView.findViewById(R.id.listview_foot_more);
				listView.setMode(Mode.PULL_FROM_START);
				textView.setText(R.string.network_returndata_error);
				listView.getRefreshableView().addFooterView(footerView);
			}
			return;
		}
	}
}
