/*
 * Fetches the booking time slots a dealer offers for a chosen arrival date and shows them in a
 * grid. onPreExecute reads the display metrics, binds an adapter over the still-empty slot list so
 * the grid shows nothing, and builds the DLR_CODE and PRE_COME_DATE parameters. doInBackground
 * sends them with the session. onPostExecute then binds a new adapter with the parsed slots, or
 * replaces the screen with network_error_layout and a message that matches the failure.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.WorkspaceGridAdapter;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取经销商时间段
 */
public final class DlrBookingTimeTask extends AsyncTask {
	
	/**
	 * Set in onPreExecute and reused for each adapter built in onPostExecute, so it must be filled
	 * before the result arrives.
	 */
	DisplayMetrics metrics;
	HashMap resultMap = new HashMap();
	HashMap requestParams = new HashMap();
	CompositeKey request = null;
	/**
	 * Starts empty so that the first adapter shows no slots; onPostExecute replaces it with the
	 * parsed list.
	 */
	ArrayList bookingTimes = new ArrayList();
	private DfnSherlockActivity activity;
	private DfnApplication app;
	
	private GridView gridView;
	private String dlrCode;
	private String preComeDate;
	
	public DlrBookingTimeTask(DfnSherlockActivity activity, DfnApplication app, String dlrCode, String preComeDate, 
			GridView gridView){
		
		this.activity = activity;
		this.app = app;
		this.dlrCode = dlrCode;
		this.preComeDate = preComeDate;
		this.gridView = gridView;
	}
	
	private HashMap fetchBookingTimes(){
		
		try{
			resultMap = new RouterRequester(activity, this.app)
					.sendRequestWithSession(requestParams, request);
		}catch(Exception e){
			e.printStackTrace();
			// return_type 3 makes onPostExecute show the returned-data error screen.
			resultMap.put("return_type", 3);
		}
		return resultMap;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return fetchBookingTimes();
	}

	@Override
	protected final void onPostExecute(Object result) {
		HashMap resultMap = (HashMap)result;
		super.onPostExecute(resultMap);
		try {
			activity.setIndeterminateVisible(false);			
			int returnType = StringUtils.toInt(resultMap.get("return_type"));
			if (returnType == 0) {
				activity.setContentView(R.layout.network_error_layout);
				((TextView)activity.findViewById(R.id.error_msg)).setText(R.string.network_error);
			} else if (3 == returnType) {
				activity.setContentView(R.layout.network_error_layout);
				((TextView)activity.findViewById(R.id.error_msg)).setText(R.string.network_returndata_error);
			} else {
				DataResult dataResult = (DataResult)resultMap.get("return_data");
				// Only error code "0000" counts as success; otherwise the workspace error text
				// replaces the grid.
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e("GetDlrBookingTimeTask","获取消息失败："+dataResult.toString());
					activity.setContentView(R.layout.network_error_layout);
					((TextView)activity.findViewById(R.id.error_msg)).setText(R.string.getworkspace_error);
				} else {
					String notifications = "\"\"";
					// A result other than "" (an empty JSON string) is parsed as a JSON array of
					// slots.
					if (!notifications.equals(dataResult.getResult())) {
						this.bookingTimes = JsonUtil.getJsonObjectMapper().readValue(dataResult.getResult(), 
								ArrayList.class);
						WorkspaceGridAdapter adapter = new WorkspaceGridAdapter(activity, 
								metrics, bookingTimes);
						gridView.setAdapter(adapter);
					} else {
						// An empty result shows the server's business message as a toast and
						// rebinds the grid with the list, which is still empty.
						String message = dataResult.getBusinessErrorMessage();
						Navigator.showToast(activity, message);
						WorkspaceGridAdapter adapter = new WorkspaceGridAdapter(activity, 
								metrics, bookingTimes);
						gridView.setAdapter(adapter);
					}
				}
			}
		} catch (Exception e) {
			// Parsing or view errors are logged and then shown as the returned-data error screen.
			Logger.e("GetDlrBookingTimeTask",e.toString());
			activity.setContentView(R.layout.network_error_layout);
			((TextView)activity.findViewById(R.id.error_msg)).setText(R.string.network_returndata_error);
		}	
	}

	@Override
	protected final void onPreExecute() {
		// The metrics are read on the UI thread before any grid adapter is built with them.
		metrics = activity.getResources().getDisplayMetrics();
		WorkspaceGridAdapter adapter = new WorkspaceGridAdapter(activity, metrics, this.bookingTimes);
		gridView.setAdapter(adapter);
		
		activity.setIndeterminateVisible(true);

		this.requestParams.put("DLR_CODE", dlrCode);
		this.requestParams.put("PRE_COME_DATE", preComeDate);
		
		request = new CompositeKey("2001", "20010005");
		super.onPreExecute();
	}
}
