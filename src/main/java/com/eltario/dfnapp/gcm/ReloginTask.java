/*
 * Re-logs the user in on a background thread after the pull receiver sees the error code that
 * requires it. doInBackground sends the login request with key 1006/10060001 through
 * RouterRequester. onPostExecute then reads the result map on the UI thread and only logs a
 * failure.
 */
package com.eltario.dfnapp.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

final class ReloginTask extends AsyncTask{
	final DfnappBroadcastReceiver receiver;


	private final Context context;
	private final DfnApplication application;

	ReloginTask(DfnappBroadcastReceiver receiver, Context context, DfnApplication application) {
		this.receiver = receiver;
		this.context = context;
		this.application = application;
	}

	private HashMap reLogin() {
		HashMap result = new HashMap();
		try {
			RouterRequester requester = new RouterRequester(context, application);
			HashMap dataMap = new HashMap();
			String userName = UserInfoStore.getInstance(context).getVin();
			dataMap.put("username", userName);
			dataMap.put("password", userName);
			CompositeKey key = new CompositeKey("1006", "10060001");
			result = requester.sendRequest(dataMap, key);
		} catch (Exception ex) {
			// Return type 3 falls into the default branch of onPostExecute, so a request that
			// threw produces no log there.
			result.put("return_type", 3);
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return reLogin();
	}

	@Override
	protected final void onPostExecute(Object result) {
		HashMap resultMap = (HashMap) result;
		super.onPostExecute(resultMap);

		try {
			// Only return type 2 is examined. Its return_data DataResult counts as success when
			// the business code is 0000, ignoring case; any other code is logged.
			int returnType = StringUtils.toInt(resultMap.get("return_type"));
			switch(returnType)
			{
				case 2:
					DataResult datas = (DataResult) resultMap.get("return_data");
					if(!"0000".equalsIgnoreCase(datas.getBusinessErrorCode())) {
						Logger.e("DfnappBroadcastReceiver", "重新登录失败: " + datas);
					}
					break;
				default:
			}
		} catch (Exception e) {
			// A missing return_type or return_data entry throws above and ends up logged here
			// instead of on the UI thread's crash path.
			Logger.e("DfnappBroadcastReceiver", "重新登录失败e: "+e.getMessage());
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
