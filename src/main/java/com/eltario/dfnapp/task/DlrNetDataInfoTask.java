/*
 * Loads the dealer list for parameters that the caller supplies and wraps each dealer map in a
 * PinyinItem keyed by the pinyin initials of its short name. It then sorts the items and binds
 * them to an indexable list. The caller owns requestParams and the dealers list, and this task
 * appends to that dealers list in place. The previous and next buttons are made clickable only
 * once a response that passes both code checks has been handled.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.DealerListAdapter;
import com.eltario.dfnapp.adapter.DlrInfoAdapter;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.PinyinItem;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.eltario.dfnapp.view.IndexableListView;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 *  获取经销商信息
 */
public final class DlrNetDataInfoTask extends AsyncTask {	
		
	HashMap resultMap = new HashMap();
	CompositeKey request = null;
	private DfnSherlockActivity activity;
	private DfnApplication app;
	private HashMap requestParams;
	private Button prevButton;
	private Button nextButton;
	private IndexableListView listView;
	private ArrayList dealers;
	private ArrayList dealerMaps;
	private int layoutId;
	
	public DlrNetDataInfoTask(DfnSherlockActivity activity, DfnApplication app, 
			IndexableListView listView, ArrayList dealers, ArrayList dealerMaps, 
			int layoutId, HashMap requestParams,
			Button prevButton, Button nextButton){
		
		this.activity = activity;
		this.app = app;
		this.listView = listView;
		this.dealers = dealers;
		this.dealerMaps = dealerMaps;
		this.layoutId = layoutId;
		this.requestParams = requestParams;
		this.prevButton = prevButton;
		this.nextButton = nextButton;
	}
	
	private HashMap fetchDealers(){
		
		try{
			resultMap = new RouterRequester(activity, this.app)
					.sendRequest(this.requestParams, this.request);
		}catch(Exception e){
			e.printStackTrace();
			// return_type 3 makes onPostExecute show the returned-data error screen.
			resultMap.put("return_type", 3);
		}
		return resultMap;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return fetchDealers();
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
				// A transport code other than "0000", or a business code other than "20010000", is
				// only logged, and the list and buttons are left as they were.
				if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
					Logger.e("GetDlrNetDataInfoTask","获取专营店失败："+dataResult.toString());
				} else {
					String businessErrorCode = dataResult.getBusinessErrorCode();
					if (!"20010000".equalsIgnoreCase(businessErrorCode)){
						Logger.e("GetDlrNetDataInfoTask","获取专营店失败："+dataResult.toString());
					} else {
						String notifications = "\"\"";
						if (!notifications.equals(dataResult.getResult())) {
							// Reassigns the field to the parsed array, so the dealerMaps list
							// passed to the constructor is not filled.
							this.dealerMaps = JsonUtil.getJsonObjectMapper().readValue 
									(dataResult.getResult(), ArrayList.class);
							Logger.d("GetDlrNetDataInfoTask","获取专营店成功："+dataResult.getResult());
							for (int i = 0; i < dealerMaps.size(); i++)
							{
								PinyinItem data = new PinyinItem();
								HashMap propertyMap = (HashMap<String, String>)dealerMaps.get(i);						
								// Each item carries the pinyin initials of DLR_SHORT_NAME together
								// with the dealer's full field map.
								data.setPinyin(StringUtils.toPinyinInitials((String) propertyMap.get("DLR_SHORT_NAME")));
								data.setData(propertyMap);
								dealers.add(data);
							}
							// Orders the items by PinyinItem's natural ordering.
							Collections.sort(dealers);
							
							// -1 表示使用默认的经销商列表项布局
							if (layoutId == -1){
								DealerListAdapter dealerAdapter = new DealerListAdapter(activity, dealers, 
											R.layout.dlrinfo_listitem);
								listView.setAdapter(dealerAdapter);
							} else {
								// Any layoutId other than -1 is passed to DlrInfoAdapter as the
								// row layout.
								DlrInfoAdapter infoAdapter = new DlrInfoAdapter(activity, dealers, 
										layoutId);
								listView.setAdapter(infoAdapter);
							}
						} else {
							// An empty result shows a toast and binds the emptied dealers list so
							// that old rows disappear.
							Navigator.showToastResource(activity, R.string.dlr_no_info_error);
							dealers.clear();
							if (layoutId == -1){
								DealerListAdapter dealerAdapter = new DealerListAdapter(activity, dealers, 
										R.layout.dlrinfo_listitem);
								listView.setAdapter(dealerAdapter);
							} else {
								DlrInfoAdapter infoAdapter = new DlrInfoAdapter(activity, dealers, 
										layoutId);
								listView.setAdapter(infoAdapter);
							}
						}
						// Reached for both a filled and an empty result, so the buttons become
						// clickable in either case.
						prevButton.setClickable(true);
						nextButton.setClickable(true);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are only logged, so the buttons keep their earlier state.
			Logger.e("GetDlrNetDataInfoTask","", e);
		}	
	}

	@Override
	protected final void onPreExecute() {
		// Only the request key is set here, because requestParams arrives fully built from the
		// constructor.
		activity.setIndeterminateVisible(true);		
		this.request = new CompositeKey("2001", "20010009");
		super.onPreExecute();
	}
}
