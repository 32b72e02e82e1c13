/*
 * Downloads the cities supported for traffic-violation queries and saves the server's result
 * string, unparsed, as violation.json in a DFNAPP folder on external storage. It then records the
 * current time as last_update in the private "violation_city" preferences. The only visible output
 * is a toast when the server reports an error; network errors and background exceptions are
 * ignored without notice.
 */
package com.eltario.dfnapp.task;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.BitmapSaver;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.io.File;
import java.util.HashMap;

public final class GetViolationCityTask extends AsyncTask {
	private Context context;
	private DfnApplication app;
	HashMap result = new HashMap();
	HashMap params = new HashMap();
	CompositeKey request = null;
	

	public GetViolationCityTask(DfnApplication app) {
		super();
		// Only the application context is kept, so the task holds no reference to an activity.
		this.context = app.getApplicationContext();
		this.app = app;
	}
	
	private HashMap queryViolationCities() {
		try {
			RouterRequester requester = new RouterRequester(context, app);
			result = requester.sendRequest(params, request);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("return_type", 3);
		}
		return result;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return queryViolationCities();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		HashMap response = (HashMap) result;
		super.onPostExecute(response);
		// Any exception, including one from the file write, is swallowed; in that case last_update
		// is not changed.
		try {
			int resultType = StringUtils
					.toInt(response.get("return_type"));
			// A return_type of 0 (network error) or 3 (background exception) skips all handling.
			if (resultType != 0 && 3 != resultType) {
				DataResult dataResult = (DataResult) response.get("return_data");
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Toast.makeText(this.context, "违章城市查询失败", Toast.LENGTH_SHORT).show();
				} else {
					String serviceArray = dataResult.getResult();
					Logger.i("GetViolationCityTask", "获取通知成功："
							+ dataResult.getResult());
					
					File file = new File(Environment.getExternalStorageDirectory()+File.separator+"DFNAPP");     
					BitmapSaver.saveToFile(file, "violation.json", serviceArray);
		            Editor editor = this.context.getSharedPreferences("violation_city", Context.MODE_PRIVATE).edit();
		            // The timestamp is written only after saveToFile returns without throwing.
		            editor.putLong("last_update", System.currentTimeMillis());
		            editor.commit();
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The request key is set here, before doInBackground reads it.
		request = new CompositeKey("2001", "20010066");
	}

}
