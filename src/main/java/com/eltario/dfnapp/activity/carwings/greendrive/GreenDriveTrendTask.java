package com.eltario.dfnapp.activity.carwings.greendrive;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.AppConfig;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * Loads the eco-driving trend for the trend activity's date range and draws it as a bar chart.
 * onPreExecute shows the progress dialog and completes the cache key with the VIN. doInBackground
 * then requests the list from the router or reads the cached list. onPostExecute stores it in
 * activity.dataList, builds the y values and loads the bar chart page, using the activity's date
 * series as the x values.
 */
final class GreenDriveTrendTask extends AsyncTask
{
	final GreenDriveSearchTrendActivity activity;

	String cacheKeyPrefix = "greendrive_trendinfo_";

	GreenDriveTrendTask(GreenDriveSearchTrendActivity activity)
	{
		super();
		this.activity = activity;
	}

	private HashMap fetchTrend()
	{
		HashMap dataSetReturn = new HashMap();
		
		// A network fetch needs a connection, either a missing cache entry or a refresh, and a
		// passing outdated check with argument 3; any other case reads the cached list, using an
		// empty list when none is stored.
		if (activity.application.isNetworkConnected() &&
				(!activity.application.hasCachedObject(cacheKeyPrefix) || activity.refreshing) &&
				StringUtils.isGreenInfoOutdated(activity.context, 3)) {
			try {
				RouterRequester rq = new RouterRequester(activity.context, activity.application);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("VIN", UserInfoStore.getInstance(activity.context).getVin());
				params.put("B_DRIVE_DATE", activity.startDate);
				params.put("E_DRIVE_DATE", activity.endDate);

				// Trend data uses a different request key from the two suggestion tasks, which
				// share 20010059.
				CompositeKey compositeKey = new CompositeKey("2001", "20010057");

				dataSetReturn = rq.sendRequestWithSession(params, compositeKey);
			} catch (Exception e) {
				e.printStackTrace();
				dataSetReturn.put("return_type", 3);
			}
		} else {
			dataSetReturn = new HashMap();
			// The cache holds the ArrayList saved after a successful parse, so this cast matches
			// what was stored.
			ArrayList tempData = (ArrayList)activity.application.loadCachedObject(cacheKeyPrefix);
			if(tempData == null)
				tempData = new ArrayList();
			dataSetReturn.put("return_list", tempData);
		}
		
		return dataSetReturn;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return fetchTrend();
	}

	@Override
	protected void onPostExecute(Object object) {
		String TAG = "GreenDriveSearchTrend";
		HashMap resutMap = (HashMap) object;
		super.onPostExecute(resutMap);
		// Results are handled only while the progress dialog is still showing; if it was dismissed
		// first, the result is dropped, nothing is cached and no chart is drawn.
		if (activity.loadingDialog.isShowing()) {
			activity.dismissProgress();

			if (!resutMap.containsKey("return_list")) {
				int returnType = StringUtils.toInt(resutMap.get("return_type"));
				if (returnType == 0) {
					Navigator.showToast(activity.context, "请打开网络连接后重试！");
				} else if (3 == returnType) {
					Navigator.showToast(activity.context, "获取网络数据错误！");
				} else {
					DataResult result = (DataResult) resutMap
							.get("return_data");
					if (!"0000".equalsIgnoreCase(result.getErrorCode())) {
						Logger.e(TAG, "获取环保驾驶趋势失败：" + result.toString());
						Navigator.showToastResource(activity.context, R.string.getgreendriveinfotrenderror);
					} else if (!"20010000".equalsIgnoreCase(result
							.getBusinessErrorCode())) {
						Logger.e(TAG, "获取环保驾驶趋势失败："
								+ result.toString());
						Navigator.showToastResource(activity.context, R.string.getgreendriveinfotrenderror);
					} else {
						try {
							Logger.i(TAG, result.getResult());
							// An empty JSON string payload leaves activity.dataList unchanged and
							// shows the empty-data toast, but the chart below is still built from
							// whatever dataList holds.
							if(!result.getResult().equals("\"\"")){
							ObjectMapper mapper = JsonUtil
									.getJsonObjectMapper();

							activity.dataList = mapper.readValue(
									result.getResult(), ArrayList.class);
							activity.application.saveCachedObject(activity.dataList, cacheKeyPrefix);
							
							// 记录环保驾驶趋势的获取时间
							AppConfig appConfig = AppConfig.getInstance(activity.context);
							Properties props = new Properties();
							props.setProperty("GETGREENINFO_CURRENT_DATE_TREND", StringUtils.formatDate(new Date()));
							appConfig.saveProperties(props);
							} else {
								Navigator.showToastResource(activity.context, R.string.getdata_empty);
							}
							
							// buildValues turns dataList into the y series using REF_CC_IND.
							// Together with dateSeries as x, both go into the query of
							// barchart.htm, and "1" is passed as loadChart's third argument.
							String ys = activity.buildValues(activity.dataList, GreenDriveSearchTrendActivity.REF_CC_IND);
							activity.loadChart(GreenDriveSearchTrendActivity.barChartPage, "barchart.htm?x="
									+ activity.dateSeries.toString() + "&y=" + ys, "1");
						} catch (Exception e) {
							Logger.e(TAG, "获取环保驾驶趋势失败：", e);
							Navigator.showToastResource(activity.context, R.string.getgreendriveinfotrenderror);
						}
					}
				}
			} else {
				activity.dataList = (ArrayList) resutMap.get("return_list");
				String ys = activity.buildValues(activity.dataList, GreenDriveSearchTrendActivity.REF_CC_IND);
				activity.loadChart(GreenDriveSearchTrendActivity.barChartPage, "barchart.htm?x="
						+ activity.dateSeries.toString() + "&y=" + ys, "1");
			}
		}

	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgress();
		UserInfoStore uStore = UserInfoStore.getInstance(activity.context);
		cacheKeyPrefix = cacheKeyPrefix + uStore.getVin();
	}

}
