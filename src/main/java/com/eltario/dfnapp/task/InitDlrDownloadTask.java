/*
 * Downloads dealer records into the local dealer table, either in pages of 500 or as the changes
 * since FOURS_LAST_UPDATED_DATE. onPostExecute saves each page and, while pages come back full,
 * starts a new task for the next page number. When a shorter page arrives without error, the
 * request time of that last task is saved as the new update date. If any page fails, the chain
 * stops and the old date stays for the next run.
 */
package com.eltario.dfnapp.task;

import android.content.Context;
import android.os.AsyncTask;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.database.DlrDownloadHelper;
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

public final class InitDlrDownloadTask extends AsyncTask {
	private DlrDownloadHelper dealerDao = null;
	private Context context;
	private DfnApplication app;
	private AppConfig prefs;
	/**
	 * This is taken just before this task's request, so the saved date is the start time of the
	 * final page's request, not of the first one.
	 */
	private Date fetchTime;
	private int page = 1;
	/**
	 * Set on a server error, a business error or an exception. It is read only when the page has
	 * fewer than 500 rows.
	 */
	private boolean failed = false;

	public InitDlrDownloadTask(Context context, DfnApplication app, int page) {
		super();
		this.context = context;
		this.app = app;
		this.page = page;
	}

	private ArrayList queryDealers() {
		String routerUrl = "http://"
				+ AppConfig.getInstance(context).getValue("ROUTER_IP") + ":"
				+ AppConfig.getInstance(context).getValue("ROUTER_PORT")
				+ "/LYAPPServer/WSDLServices";
		HttpClient client = new HttpClient(routerUrl);
		ArrayList list = new ArrayList();
		CompositeKey request = new CompositeKey("2001", "20010009");
		HashMap params = new HashMap();
		prefs = AppConfig.getInstance(context);
		dealerDao = new DlrDownloadHelper(context);
		fetchTime = new Date();
		// Page through the full list when the table is empty or paging has begun;
		// otherwise only fetch changes since the last update
		if (dealerDao.isEmpty() || page != 1) {
			params.put("CURRENTPAGE", page);
			params.put("PAGESIZE", 500);
		} else {
			params.put("LAST_UPDATED_DATE", prefs.getValue("FOURS_LAST_UPDATED_DATE"));
		}

		RouterDataParam rdParam = new RouterDataParam();
		rdParam.setParams(params);
		rdParam.setDefault(true);
		rdParam.setServerCode(request.getCode());
		rdParam.setFounctionCode(request.getSerial());
		try {
			DataResult dataResult = client.send(rdParam);
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e("InitDlrDownloadTask",
						"获取专营店失败：" + dataResult.toString());
				failed = true;

			} else {
				if ("20010000".equalsIgnoreCase(dataResult
						.getBusinessErrorCode())) {
					String dlrArray = dataResult.getResult();
					if (!"\"\"".equals(dlrArray)) {
						// The result must be a JSON array; a parse error lands in the catch block
						// and marks the task as failed.
						list = JsonUtil.getJsonObjectMapper().readValue(
								dataResult.getResult(), ArrayList.class);
						Logger.d("InitDlrDownloadTask",
								"获取专营店成功：" + dataResult.getResult());						
					}
				} else {
					Logger.e("InitDlrDownloadTask",
							"获取专营店失败：" + dataResult.toString());
					failed = true;
				}

			}
		} catch (Exception e) {
			Logger.e("InitDlrDownloadTask", "", e);
			failed = true;
		}
		return list;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return queryDealers();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		ArrayList list = (ArrayList) result;
		if (list.size() > 0) {
			dealerDao.saveDealers(list);
			dealerDao.close();		
		} 
		// A full page means more may follow: fetch the next one
		if(list.size()==500){
			page++;
			// The argument to execute is ignored by doInBackground.
			new InitDlrDownloadTask(this.context, this.app, this.page).execute(0);
		}
		else if (!failed) {
			Properties props = new Properties();
			props.setProperty("FOURS_LAST_UPDATED_DATE",
					StringUtils.formatDateTime(fetchTime));
			prefs.saveProperties(props);
		}

	}
}
