/*
 * Brings the local city table up to date from the server. When the table is empty it asks for the
 * full list; otherwise it sends the stored CITY_LAST_UPDATED_DATE so that only changes come back.
 * The reply is parsed into a list of maps on the background thread, and onPostExecute saves it
 * through the CityDownloadHelper that queryCities created. Every failure is only logged and yields
 * an empty list, which leaves the table as it was.
 */
package com.eltario.dfnapp.task;

import android.content.Context;
import android.os.AsyncTask;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.database.CityDownloadHelper;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.util.AppConfig;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.data.RouterDataParam;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.net.http.HttpClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

public final class InitCityDownloadTask extends AsyncTask {
	private CityDownloadHelper cityDao = null;
	private Context context;
	private DfnApplication app;

	public InitCityDownloadTask(Context context, DfnApplication app) {
		super();
		this.context = context;
		this.app = app;
	}

	private ArrayList queryCities() {
		// The server address is built from the ROUTER_IP and ROUTER_PORT config values.
		String routerUrl = "http://"
				+ AppConfig.getInstance(context).getValue("ROUTER_IP") + ":"
				+ AppConfig.getInstance(context).getValue("ROUTER_PORT")
				+ "/LYAPPServer/WSDLServices";
		HttpClient client = new HttpClient(routerUrl);
		ArrayList list = new ArrayList();
		CompositeKey request = new CompositeKey("2001", "20010051");
		HashMap params = new HashMap();
		AppConfig prefs = AppConfig.getInstance(context);
		cityDao = new CityDownloadHelper(context);
		// An empty table gets the full list; otherwise only changes since the last update
		if (cityDao.isEmpty()) {
			Properties props = new Properties();
			props.setProperty("CITY_LAST_UPDATED_DATE",
					StringUtils.formatDateTime(new Date()));
			prefs.saveProperties(props);
		} else {
			// On this incremental path the stored date is sent but not updated by this task.
			params.put("LAST_UPDATED_DATE", prefs.getValue("CITY_LAST_UPDATED_DATE"));
		}

		RouterDataParam rdParam = new RouterDataParam();
		rdParam.setParams(params);
		rdParam.setDefault(true);
		rdParam.setServerCode(request.getCode());
		rdParam.setFounctionCode(request.getSerial());
		try {
			DataResult dataResult = client.send(rdParam);
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e("InitCityDownloadTask",
						"获取城市失败：" + dataResult.toString());

			} else {
				// Rows are parsed only when the error code is "0000" and the business code is also
				// "20010000".
				if ("20010000".equalsIgnoreCase(dataResult
						.getBusinessErrorCode())) {
					String cityArray = dataResult.getResult();
					if (!"\"\"".equals(cityArray)) {
						list = JsonUtil.getJsonObjectMapper().readValue(
								dataResult.getResult(), ArrayList.class);
						Logger.d("InitCityDownloadTask",
								"获取城市成功：" + dataResult.getResult());						
					}
				} else {
					Logger.e("InitCityDownloadTask",
							"获取城市失败：" + dataResult.toString());
				}

			}
		} catch (Exception e) {
			Logger.e("InitCityDownloadTask", "", e);
		}
		return list;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return queryCities();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		ArrayList list = (ArrayList) result;
		// The DAO is closed only when rows were saved; on an empty result it is left open.
		if (list.size() > 0) {
			cityDao.saveAll(list);
			cityDao.close();		
		} 

	}
}
