/*
 * Loads the driver's latest eco-driving summary in the background and writes its fields into the
 * views of a GreenDriveActivity. onPreExecute shows the progress dialog and completes the
 * VIN-specific cache key. doInBackground runs fetchInfo, which either sends a session request or
 * reads the cached list. onPostExecute fills the views from the first record of whichever result
 * came back. A parsed server reply is cached under that key, and the current date is saved as
 * GETGREENINFO_CURRENT_DATE_MAIN in AppConfig.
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

final class GreenDriveInfoTask extends AsyncTask {
	/**
	 * Base of the cache key; onPreExecute appends the VIN to it once, which holds because an
	 * AsyncTask instance can only be executed once.
	 */
	String cacheKeyPrefix="greendrive_maininfo_";

	final GreenDriveActivity activity;
	GreenDriveInfoTask(GreenDriveActivity myactivity){
		this.activity=myactivity;
	}

	/**
	 * Runs on the worker thread and returns one of three maps: the map from
	 * sendRequestWithSession, a map holding only return_type 3 when that call throws, or a map
	 * holding only return_list.
	 */
	private HashMap fetchInfo() {
		HashMap map = new HashMap();
		// ask the server only when online, without cache or on refresh, and when the stored data is outdated
		if (activity.application.isNetworkConnected()	&& (!activity.application.hasCachedObject(cacheKeyPrefix) || activity.refreshing) && StringUtils.isGreenInfoOutdated(activity.context, 0)) {
			try {
				RouterRequester httpRequester = new RouterRequester(activity.context,activity.application);
				HashMap requestMap = new HashMap();
				requestMap.put("VIN", UserInfoStore.getInstance(activity.context).getVin());
				// The returned map replaces the empty one, so return_type 3 is put by this code
				// only when the request throws.
				map = httpRequester.sendRequestWithSession(requestMap,new CompositeKey("2001","20010056"));
			} catch (Exception e) {
				e.printStackTrace();
				map.put("return_type", 3);
			}
		}else{
			ArrayList list=new ArrayList();
			list=(ArrayList)activity.application.loadCachedObject(cacheKeyPrefix);
			// A missing cache entry becomes an empty list, so onPostExecute still takes the
			// return_list branch and shows the empty-data toast. This also happens online when
			// there is no cache but the stored data is not outdated.
			if(list==null){
				list=new ArrayList();
			}
			map.put("return_list", list);
		}
		return map;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return fetchInfo();
	}

	@Override
	protected final void onPostExecute(Object result) {
		HashMap _result = (HashMap) result;
		super.onPostExecute(_result);
		// Results are applied only while the loading dialog is still showing; if it was dismissed
		// meanwhile, the result is dropped and nothing is cached.
		if (activity.loadingDialog.isShowing()) {
			activity.dismissProgress();
			if (_result.containsKey("return_list")) {
				ArrayList cachedList=(ArrayList)_result.get("return_list");
				if(cachedList.isEmpty()){
					Navigator.showToastResource(activity.context,R.string.getdata_empty);
					return;
				}
				// Only the first record of the list is shown.
				HashMap hm=(HashMap)cachedList.get(0);

				activity.sortNoView.setText((CharSequence) hm.get("SORT_NO"));
				activity.treeCountView.setText((CharSequence) hm.get("TREE_COUNT"));
				activity.driveDate1View.setText((CharSequence) hm.get("DRIVE_DATE2"));
				activity.nameTag = (String) hm.get("DRIVE_DATE2");
				activity.nameTag2 = (String) hm.get("TRIP_START_DATETIME");

				activity.tripFuelCcView.setText((CharSequence) hm.get("TRIP_FUEL_CC"));
				activity.recentlyPointView.setText((CharSequence) hm.get("RECENTLY_POINT"));
				activity.pointSpreadView.setText((CharSequence) hm.get("POINT_SPREAD"));
				activity.maxPointView.setText((CharSequence) hm.get("MAX_POINT"));
				activity.minPointView.setText((CharSequence) hm.get("MIN_POINT"));
				activity.minFuelView.setText((CharSequence) hm.get("MIN_FUEL"));
				activity.maxFuelView.setText((CharSequence) hm.get("MAX_FUEL"));
				return;
			}

			// Reached only for results without return_list. A value of 0 or 3 gives a toast, and
			// any other value means a DataResult is read from return_data.
			int type = StringUtils.toInt(_result.get("return_type"));
			if (type == 0)// 无网络连接
				Navigator.showToast(activity.context, "请打开网络连接后重试！");
			else if (3 == type)// 获取网络错误
				Navigator.showToast(activity.context, "获取网络数据错误！");
			else{
				DataResult dr = (DataResult) _result.get("return_data");
				
				// The error code must be 0000 and the business error code 20010000, both compared
				// ignoring case, before the result is parsed.
				if (!"0000".equalsIgnoreCase(dr.getErrorCode())) {
					Logger.e("GreenDriveActivity", "获取环保驾驶信息失败："+dr.toString());
					Navigator.showToastResource(activity.context,R.string.getgreendriveinfoerror);
				}else if(!"20010000".equalsIgnoreCase(dr.getBusinessErrorCode())){
					Logger.e("GreenDriveActivity", "获取环保驾驶信息失败："+dr.toString());
					Navigator.showToastResource(activity.context,R.string.getgreendriveinfoerror);
				}else{
					try {
						Logger.i("GreenDriveActivity", dr.getResult());
						// A result that is exactly two quote characters counts as no data.
						if(!dr.getResult().equals("\"\"")){
							ArrayList list= JsonUtil.getJsonObjectMapper().readValue(dr.getResult(), ArrayList.class);
							HashMap hm=(HashMap)list.get(0);
							activity.sortNoView.setText((CharSequence) hm.get("SORT_NO"));
							activity.treeCountView.setText((CharSequence) hm.get("TREE_COUNT"));
							activity.driveDate1View.setText((CharSequence) hm.get("DRIVE_DATE2"));
							activity.nameTag = (String) hm.get("DRIVE_DATE2");
							activity.nameTag2 = (String) hm.get("TRIP_START_DATETIME");

							activity.tripFuelCcView.setText((CharSequence) hm.get("TRIP_FUEL_CC"));
							activity.recentlyPointView.setText((CharSequence) hm.get("RECENTLY_POINT"));
							activity.pointSpreadView.setText((CharSequence) hm.get("POINT_SPREAD"));
							activity.maxPointView.setText((CharSequence) hm.get("MAX_POINT"));
							activity.minPointView.setText((CharSequence) hm.get("MIN_POINT"));
							activity.minFuelView.setText((CharSequence) hm.get("MIN_FUEL"));
							activity.maxFuelView.setText((CharSequence) hm.get("MAX_FUEL"));
							
							// The cache and the saved date are written only after the reply was
							// parsed and shown, so a failed parse keeps the previous cache.
							activity.application.saveCachedObject(list, cacheKeyPrefix);
							AppConfig config=AppConfig.getInstance(activity.context);
		            		Properties props = new Properties();
		            		props.setProperty(
		            				"GETGREENINFO_CURRENT_DATE_MAIN",
		            				StringUtils.formatDate(new Date()));
		            		config.saveProperties(props);
						}else{
							Navigator.showToastResource(activity.context,R.string.getdata_empty);
						}
					} catch (Exception e) {
						Logger.e("GreenDriveActivity", "获取环保驾驶信息失败：", e);
						Navigator.showToastResource(activity.context,R.string.getgreendriveinfoerror);
					}
				}
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showGettingProgress();
		// Runs on the UI thread before doInBackground, so fetchInfo sees the full key; for VIN
		// ABC123 it becomes greendrive_maininfo_ABC123.
		cacheKeyPrefix=cacheKeyPrefix+UserInfoStore.getInstance(activity.context).getVin();
	}
}
