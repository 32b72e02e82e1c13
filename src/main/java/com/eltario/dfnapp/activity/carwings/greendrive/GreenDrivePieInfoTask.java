/*
 * Loads one day's fuel breakdown for a GreenDriveSearchDetailActivity and turns it into text
 * fields, numeric fuel values on the activity and a pie chart. onPreExecute shows progress and
 * builds a cache key from the VIN and the activity's nameTag. In the background, fetchPieInfo
 * either requests that day from the server or reads the cached list. onPostExecute copies the
 * first record into the activity and calls its loadChart. Because both the key and the request use
 * nameTag, the activity must set it before the task is executed.
 */
package com.eltario.dfnapp.activity.carwings.greendrive;

import android.os.AsyncTask;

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

final class GreenDrivePieInfoTask extends AsyncTask {
	String cacheKeyPrefix="greendrive_pieinfo_";
	final GreenDriveSearchDetailActivity activity;
	GreenDrivePieInfoTask(GreenDriveSearchDetailActivity activity){
		this.activity=activity;
	}
	
	/**
	 * Returns one of three maps: the map from sendRequestWithSession, a map holding only
	 * return_type 3 when that call throws, or a map holding only return_list.
	 */
	private HashMap fetchPieInfo() {
		HashMap map = new HashMap();
		// ask the server only when online, and either without cache or on refresh when the stored data is outdated
		if (activity.application.isNetworkConnected()	&& (!activity.application.hasCachedObject(cacheKeyPrefix) || (activity.refreshing && StringUtils.isGreenInfoOutdated(activity.context, 1)))) {
			try {
				RouterRequester httpRequester = new RouterRequester(activity.context,activity.application);
				HashMap requestMap = new HashMap();
				requestMap.put("VIN", UserInfoStore.getInstance(activity.context).getVin());
				// Begin and end date are both nameTag, so the request covers a single day.
				requestMap.put("B_DRIVE_DATE", activity.nameTag);
				requestMap.put("E_DRIVE_DATE", activity.nameTag);
				// The returned map replaces the empty one; return_type 3 is added here only if the
				// request throws.
				map = httpRequester.sendRequestWithSession(requestMap,
						new CompositeKey("2001",
								"20010057"));
			} catch (Exception e) {
				e.printStackTrace();
				map.put("return_type", 3);
			}
		}else{
			ArrayList list=new ArrayList();
			list=(ArrayList)activity.application.loadCachedObject(cacheKeyPrefix);
			// A missing cache entry becomes an empty list, which onPostExecute reports with the
			// empty-data toast.
			if(list==null){
				list=new ArrayList();
			}
			map.put("return_list", list);
		}
		return map;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return fetchPieInfo();
	}

	@Override
	protected final void onPostExecute(Object result) {
		HashMap _result = (HashMap) result;
		super.onPostExecute(_result);
		// Results that arrive after the loading dialog was dismissed are ignored, so nothing is
		// shown or cached for them.
		if (activity.loadingDialog.isShowing()) {
			activity.dismissProgress();
			ArrayList cachedList=(ArrayList)_result.get("return_list");
			// Here the cache branch is recognised by a non-null return_list rather than by
			// containsKey.
			if (cachedList!=null) {
				if (cachedList.isEmpty()) {
					Navigator.showToastResource(activity.context,R.string.getdata_empty);
					return;
				}
				HashMap hm=(HashMap)cachedList.get(0);
				activity.tripStartTimeView.setText((CharSequence) hm.get("DRIVE_DATE"));
				activity.tripFuelView.setText((CharSequence) hm.get("TRIP_FUEL_CC"));
				activity.msg = (String) hm.get("PRE_FUEL");
				activity.detailNameTag2 = (String) hm.get("DRIVE_MILEAGE_M");
				activity.totalFuel = Double.parseDouble((String) hm.get("TRIP_FUEL_CC"));
				activity.warmCarWastedFuel = Double.parseDouble((String) hm.get("AB_WARM_FUEL_CC"));
				activity.accelWastedFuel = Double.parseDouble((String) hm.get("AB_ACC_FUEL_CC"));
				activity.normalFuel = Double.parseDouble((String) hm.get("REAL_FUEL"));
				// A missing second count defaults to "0", while the fuel fields around it are
				// parsed as doubles with no default.
				activity.accelSeconds = (hm.get("TRIP_ACC_FUEL_SEC")==null)?"0":(String) hm.get("TRIP_ACC_FUEL_SEC");
				activity.hardAccelFuel = Double.parseDouble((String) hm.get("TRIP_ACC_FUEL_CC"));
				activity.warmCarSeconds = (hm.get("TRIP_WARM_FUEL_SEC")==null)?"0":(String) hm.get("TRIP_WARM_FUEL_SEC");
				activity.warmCarFuel = Double.parseDouble((String) hm.get("TRIP_WARM_FUEL_CC"));
				// Builds the chart query. data holds three slices: warm-up waste,
				// hard-acceleration waste and normal fuel. span holds four labels led by the
				// total, which is not a slice. Each double is written with its toString, so warm
				// 0.3, acceleration 0.2 and normal 1.5 give slice values "0.3", "0.2" and "1.5".
				activity.loadChart(GreenDriveSearchDetailActivity.chartPageName,
			    		"piechart.htm?data=[{\"name\":\"暖车浪费\",\"value\":\""+activity.warmCarWastedFuel+"\"},{\"name\":\"急加速浪费\",\"value\":\""+activity.accelWastedFuel+"\"},{\"name\":\"正常油耗\",\"value\":\""+activity.normalFuel+"\"}]" +
			    				"&span=[{\"name\":\"总油耗："+activity.totalFuel+"升\"},{\"name\":\"暖车浪费："+activity.warmCarWastedFuel+"升\"},{\"name\":\"急加速浪费："+activity.accelWastedFuel+"升\"},{\"name\":\"正常油耗："+activity.normalFuel+"升\"}]");
				return;
			}

			// Only server results reach this point: 0 and 3 give toasts, and any other value means
			// return_data is read as a DataResult.
			int type = StringUtils.toInt(_result.get("return_type"));
			if (type == 0)// 无网络连接
				Navigator.showToast(activity.context, "请打开网络连接后重试！");
			else if (3 == type)// 获取网络错误
				Navigator.showToast(activity.context, "获取网络数据错误！");
			else{
				DataResult dr = (DataResult) _result.get("return_data");
				
				// Parsing needs error code 0000 and business error code 20010000, both compared
				// ignoring case.
				if (!"0000".equalsIgnoreCase(dr.getErrorCode())) {
					Logger.e("GreenDriveSearchDetailActivity", "获取环保驾驶每天详情失败："+dr.toString());
					Navigator.showToastResource(activity.context,R.string.getgreendriveinfodailydetailerror);
				}else if(!"20010000".equalsIgnoreCase(dr.getBusinessErrorCode())){
					Logger.e("GreenDriveSearchDetailActivity", "获取环保驾驶每天详情失败："+dr.toString());
					Navigator.showToastResource(activity.context,R.string.getgreendriveinfodailydetailerror);
				}else{
					try {
						Logger.i("GreenDriveSearchDetailActivity", dr.getResult());
						// A result of exactly two quote characters means there is no data for the
						// day.
						if(!dr.getResult().equals("\"\"")){
							ArrayList list= JsonUtil.getJsonObjectMapper().readValue(dr.getResult(), ArrayList.class);
							HashMap hm=(HashMap)list.get(0);
							activity.tripStartTimeView.setText((CharSequence) hm.get("DRIVE_DATE"));
							activity.tripFuelView.setText((CharSequence) hm.get("TRIP_FUEL_CC"));
							activity.msg = (String) hm.get("PRE_FUEL");
							activity.detailNameTag2 = (String) hm.get("DRIVE_MILEAGE_M");
							// A missing or non-numeric fuel field makes Double.parseDouble throw,
							// which the catch below turns into the daily-detail error toast.
							activity.totalFuel = Double.parseDouble((String) hm.get("TRIP_FUEL_CC"));
							activity.warmCarWastedFuel = Double.parseDouble((String) hm.get("AB_WARM_FUEL_CC"));
							activity.accelWastedFuel = Double.parseDouble((String) hm.get("AB_ACC_FUEL_CC"));
							activity.normalFuel = Double.parseDouble((String) hm.get("REAL_FUEL"));
							activity.accelSeconds = (hm.get("TRIP_ACC_FUEL_SEC")==null)?"0":(String) hm.get("TRIP_ACC_FUEL_SEC");
							activity.hardAccelFuel = Double.parseDouble((String) hm.get("TRIP_ACC_FUEL_CC"));
							activity.warmCarSeconds = (hm.get("TRIP_WARM_FUEL_SEC")==null)?"0":(String) hm.get("TRIP_WARM_FUEL_SEC");
							activity.warmCarFuel = Double.parseDouble((String) hm.get("TRIP_WARM_FUEL_CC"));
							activity.loadChart(GreenDriveSearchDetailActivity.chartPageName,
							    		"piechart.htm?data=[{\"name\":\"暖车浪费\",\"value\":\""+activity.warmCarWastedFuel+"\"},{\"name\":\"急加速浪费\",\"value\":\""+activity.accelWastedFuel+"\"},{\"name\":\"正常油耗\",\"value\":\""+activity.normalFuel+"\"}]" +
							    				"&span=[{\"name\":\"总油耗："+activity.totalFuel+"升\"},{\"name\":\"暖车浪费："+activity.warmCarWastedFuel+"升\"},{\"name\":\"急加速浪费："+activity.accelWastedFuel+"升\"},{\"name\":\"正常油耗："+activity.normalFuel+"升\"}]");
							
							// Caching and the GETGREENINFO_CURRENT_DATE_PIE date happen only after
							// the chart was loaded, so a failed parse keeps the old cache for that
							// day.
							activity.application.saveCachedObject(list, cacheKeyPrefix);
							AppConfig config=AppConfig.getInstance(activity.context);
		            		Properties props = new Properties();
		            		props.setProperty(
		            				"GETGREENINFO_CURRENT_DATE_PIE",
		            				StringUtils.formatDate(new Date()));
		            		config.saveProperties(props);
						}else{
							Navigator.showToastResource(activity.context,R.string.getdata_empty);
						}
						
					} catch (Exception e) {
						Logger.e("GreenDriveSearchDetailActivity", "获取环保驾驶每天详情失败：", e);
						Navigator.showToastResource(activity.context,R.string.getgreendriveinfodailydetailerror);
					}
				}
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showGettingProgress();
		// Runs before doInBackground, so the key already holds the VIN and the day. VIN ABC123
		// with nameTag D gives greendrive_pieinfo_ABC123_D, one cache entry per day.
		cacheKeyPrefix=cacheKeyPrefix+UserInfoStore.getInstance(activity.context).getVin()+"_"+activity.nameTag;
	}

}
