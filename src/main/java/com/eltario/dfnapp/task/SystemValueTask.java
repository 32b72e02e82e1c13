/*
 * Fetches the value list for one value type and loads an image into the given ImageView for each
 * entry whose code matches valueCode. onPreExecute puts VALUE_TYPE into params and builds the
 * request key, doInBackground sends params through RouterRequester, and onPostExecute filters the
 * returned rows. Failures are only logged; the only visible fallback is the default drawable shown
 * when the result is empty.
 */
package com.eltario.dfnapp.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.ImageLoader;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @description 按值类型获取值列表，并为编码匹配的项加载图片
 *
 */
public final class SystemValueTask extends AsyncTask{
	private DfnApplication application;
	private Context context;
	private ArrayList valueList;
	private ImageLoader imageLoader;
	private ImageView imageView;
	private String valueType;//值类型
	private String valueCode;//值编码
	HashMap result = new HashMap();
	/**
	 * Sent to the router as is, without a PARAM wrapper.
	 */
	HashMap params = new HashMap();
	com.eltario.dfnapp.model.CompositeKey request = null;
	public SystemValueTask(Context context,  DfnApplication application, ImageLoader imageLoader, String valueType, String valueCode,ImageView imageView) {
		super();
		this.context = context;
		this.application = application;
		this.imageLoader = imageLoader;
		this.valueType = valueType;
		this.valueCode = valueCode;
		this.imageView = imageView;
	}

	/**
	 * Any exception from the request becomes return_type 3, which onPostExecute only logs.
	 */
	private HashMap loadData() {
		try {
			RouterRequester router = new RouterRequester(context,application);
			result =  router.sendRequest(params, request);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("return_type", 3);
			return result;
		}
		return result;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		params.put("VALUE_TYPE", valueType);
		request = new com.eltario.dfnapp.model.CompositeKey("2001","20010054");
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadData();
	}

	@Override
	@SuppressWarnings("unchecked")
    protected final void onPostExecute(Object result) {
		HashMap valuelist = (HashMap) result;
		super.onPostExecute(valuelist);
		try{
			// Return types 0 and 3, a non-0000 error code, and any exception all end with a log
			// entry and leave the ImageView as it was.
			int request_type = StringUtils.toInt(valuelist.get("return_type"));
			if(request_type == 0){//网络错误
				Logger.e("GetSystemValueTask", "网络错误");
				return;
			}else if(3 == request_type){
				Logger.e("GetSystemValueTask", "获取网络数据错误！");
				return;
			}
			DataResult data = (DataResult)valuelist.get("return_data");
			if(!"0000".equalsIgnoreCase(data.getErrorCode())){
				Logger.e("GetSystemValueTask","获取值列表失败："+data.toString());
				return;
			}
			// A result of exactly two double quotes means no values for this type, so the view
			// falls back to the default drawable.
			if(!"\"\"".equals(data.getResult())){
				valueList = JsonUtil.getJsonObjectMapper().readValue(data.getResult(), ArrayList.class);
				Logger.i("GetSystemValueTask","获取值列表成功："+data.getResult());
			}else{
				imageView.setImageResource(R.drawable.default_action);
				return;
			}
			for(HashMap map:(ArrayList<HashMap>)valueList){
				String value_code = (String)map.get("VALUE_CODE");
				// Matching works on substrings in both directions: for example, valueCode "A1" and
				// VALUE_CODE "A12" match whichever holds which. Every matching row calls
				// displayImage on the same view.
				if(valueCode.contains(value_code) || value_code.contains(valueCode)){
					String remark = (String)map.get("REMARK");
					String county_name = (String)map.get("COUNTY_NAME");
					// The image URL is REMARK followed directly by COUNTY_NAME, with nothing
					// between them.
					String url = remark+county_name;
					imageLoader.displayImage(url, imageView);
				}
			}
		}catch(Exception e){
			Logger.e("GetSystemValueTask", e);
		}
	}
}
