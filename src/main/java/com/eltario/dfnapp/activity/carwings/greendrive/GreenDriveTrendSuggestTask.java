package com.eltario.dfnapp.activity.carwings.greendrive;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.AppConfig;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * Fetches eco-driving advice for the trend activity's date range off the UI thread and shows it in
 * the activity's drive-suggestion text. It follows the same path as the daily task: onPreExecute
 * completes the cache key, doInBackground requests the data or reads the cache, and onPostExecute
 * fills three suggestion fields and the text view, caching fresh results and saving their fetch
 * time.
 */
final class GreenDriveTrendSuggestTask extends AsyncTask
{
	final GreenDriveSearchTrendActivity activity;

	/**
	 * onPreExecute appends only the VIN, so one cached entry serves every date range for a
	 * vehicle: for VIN V the key is greendrive_trendsuggrestinfo_V.
	 */
	String cacheKeyPrefix = "greendrive_trendsuggrestinfo_";

	GreenDriveTrendSuggestTask(GreenDriveSearchTrendActivity activity)
	{
		super();
		this.activity = activity;
	}

	private HashMap fetchTrendSuggestion()
	{
		HashMap dataSetReturn = new HashMap();
		
		// Unlike the daily task, every network fetch here needs the outdated check with argument 5
		// to pass, whether refreshing or not. When that check returns false or the device is
		// offline, the cache is read, and an absent entry yields an empty map.
		if (activity.application.isNetworkConnected() &&
				(!activity.application.hasCachedObject(cacheKeyPrefix) || activity.refreshing) && StringUtils.isGreenInfoOutdated(activity.context, 5)) {
			try {
				RouterRequester rq = new RouterRequester(activity.context, activity.application);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("VIN", UserInfoStore.getInstance(activity.context).getVin());
				params.put("B_DRIVE_DATE", activity.startDate);
				params.put("E_DRIVE_DATE", activity.endDate);


				// This uses the same request key as the daily suggestion task and differs only in
				// the begin and end dates it sends.
				CompositeKey compositeKey = new CompositeKey("2001", "20010059");

				dataSetReturn = rq.sendRequestWithSession(params, compositeKey);
			} catch (Exception e) {
				e.printStackTrace();
				// Type 3 makes onPostExecute show the network-data error text.
				dataSetReturn.put("return_type", 3);
			}
		} else {
			dataSetReturn = new HashMap();
			HashMap tempData = (HashMap)activity.application.loadCachedObject(cacheKeyPrefix);
			if(tempData == null)
				tempData = new HashMap();
			dataSetReturn.put("return_list", tempData);
		}
		
		return dataSetReturn;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return fetchTrendSuggestion();
	}

	@Override
	protected void onPostExecute(Object object) {
		String TAG = "GreenDriveSearchTrend";
		HashMap resultMap = (HashMap) object;
		super.onPostExecute(resultMap);
		// Without return_list, a return_type of 0 or 3 shows a fixed message, and any other value
		// is read as a DataResult in return_data.
		if (!resultMap.containsKey("return_list")) {
			int returnType = StringUtils.toInt(resultMap.get("return_type"));
			if (returnType == 0) {
				activity.driveSuggestText.setText("请打开网络连接后重试！");
			} else if (3 == returnType) {
				activity.driveSuggestText.setText("获取网络数据错误！");
			} else {
				DataResult result = (DataResult) resultMap.get("return_data");
				// The payload is parsed only when the general code equals "0000" and the business
				// code equals "20010000"; otherwise the result is logged and the error string is
				// shown.
				if (!"0000".equalsIgnoreCase(result.getErrorCode())) {
					Logger.e(TAG, "获取环保建议失败：" + result.toString());
					activity.driveSuggestText.setText(R.string.getgreendriveinfodailydetailsuggesterror);
				} else if (!"20010000".equalsIgnoreCase(result
						.getBusinessErrorCode())) {
					Logger.e(TAG, "获取环保建议失败：" + result.toString());
					activity.driveSuggestText.setText(R.string.getgreendriveinfodailydetailsuggesterror);
				} else {
					try {
						Logger.i(TAG, result.getResult());
						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						// Any exception from parsing or caching lands in the catch below and shows
						// the error string.
						HashMap<String, String> data = mapper.readValue(
								result.getResult(), HashMap.class);
						
						activity.ccSuggest = data.get("燃油消耗环保建议");
						activity.warmSuggest = data.get("暖车消耗环保建议");
						activity.tripAccSuggest = data.get("急加速消耗环保建议");
						activity.driveSuggestText.setText(data.get("燃油消耗环保建议"));
						
						activity.application.saveCachedObject(data, cacheKeyPrefix);
						// 记录环保建议的获取时间
						AppConfig appConfig = AppConfig.getInstance(activity.context);
						Properties props = new Properties();
						props.setProperty("GETGREENINFO_CURRENT_DATE_TRENDSUGGREST", StringUtils.formatDate(new Date()));
						appConfig.saveProperties(props);
					} catch (Exception e) {
						Logger.e(TAG, "获取环保建议失败：", e);
						activity.driveSuggestText.setText(R.string.getgreendriveinfodailydetailsuggesterror);
					}
				}
			}
		} else {
			HashMap data = (HashMap)resultMap.get("return_list");
			activity.ccSuggest = (String)data.get("燃油消耗环保建议");
			activity.warmSuggest = (String)data.get("暖车消耗环保建议");
			activity.tripAccSuggest = (String)data.get("急加速消耗环保建议");
			activity.driveSuggestText.setText((String)data.get("燃油消耗环保建议"));
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		UserInfoStore uStore = UserInfoStore.getInstance(activity.context);
		cacheKeyPrefix = cacheKeyPrefix + uStore.getVin();
	}

}
