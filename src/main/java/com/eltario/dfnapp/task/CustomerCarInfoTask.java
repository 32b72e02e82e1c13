/*
 * Looks up the car record for the stored VIN and takes the first entry of the returned array. It
 * re-serializes that entry to JSON, encrypts it with an AES key read through
 * CipherKeyGeneraterHelper, and saves the cipher text with UserInfoStore.setCarFullEncryInfo.
 * Apart from the request itself, all of this runs in onPostExecute, and each failure branch only
 * writes a log entry.
 */
package com.eltario.dfnapp.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.database.CipherKeyGeneraterHelper;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.cipher.AESCipher;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按VIN码查询客户车辆信息，加密后保存
 */
public final class CustomerCarInfoTask extends AsyncTask {
	
	private Context context;
	private DfnApplication app;
	
	public CustomerCarInfoTask(Context context, DfnApplication app) {
		this.context = context;
		this.app = app;
	}
	
	private HashMap fetchCustomerCarInfo(){
		// Created before the try so that the catch can record return_type 3 in it when reading the
		// VIN or sending the request fails.
		HashMap result = new HashMap();
		try {
			String vin = UserInfoStore.getInstance(this.context).getVin();
			RouterRequester requester = new RouterRequester(context, app);
			HashMap params = new HashMap();
			params.put("VIN", vin);
			CompositeKey request = new CompositeKey("2001", "20010012"); 
			result = requester.sendRequestWithSession(params, request);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("return_type", 3);
		}
		return result;
	}

	@Override
	final protected Object doInBackground(Object... params) {		
		return fetchCustomerCarInfo();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		HashMap resultMap = (HashMap)result;
		super.onPostExecute(resultMap);
		
		int returnType = StringUtils.toInt(resultMap.get("return_type"));
		if (returnType == 0) {
			Logger.e("GetCustomerCarInfoTask","请打开网络连接后重试！");
		} else if (3 == returnType) {
			Logger.e("GetCustomerCarInfoTask", "获取网络数据错误！");
		} else {
			String content = "";
			DataResult dataResult = (DataResult)resultMap.get("return_data");
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e("GetCustomerCarInfoTask", "获取个人信息失败：" + dataResult.toString());
			} else {
				String businessErrorCode = dataResult.getBusinessErrorCode();
				// On top of the transport code "0000", the business code must equal "20010000"
				// before anything is stored.
				if (!"20010000".equalsIgnoreCase(businessErrorCode)){
					Logger.e("GetCustomerCarInfoTask", "获取个人信息失败：" + dataResult.toString());
				} else {
					try {
						HashMap personalInfo = new HashMap();
						content = dataResult.getResult();
						
						ObjectMapper jsonObjectMapper = JsonUtil.getJsonObjectMapper();
						// The result is read as a JSON array and only element 0 is kept; an empty
						// array throws, the catch below logs it, and nothing is stored.
						ArrayList personalInfoArrayList = (ArrayList<HashMap<String, String>>)jsonObjectMapper.readValue(content, ArrayList.class);
						personalInfo = (HashMap) personalInfoArrayList.get(0);
						content = jsonObjectMapper.writeValueAsString(personalInfo);
				        CipherKeyGeneraterHelper ckgh = new CipherKeyGeneraterHelper(context);
				        // The key is looked up by the AES type's value and name, and the helper is
				        // closed right after the lookup, before encryption starts.
				        String key = ckgh.queryKey(CipherType.AES.value(), CipherType.AES.getName());
				        ckgh.close();
				        AESCipher aesCipher = new AESCipher(key, true);
						content = aesCipher.encrypt(content);
						UserInfoStore.getInstance(context).setCarFullEncryInfo(content);
					} catch (Exception e) {
						Logger.e("GetCustomerCarInfoTask", "", e);
					}	
				}
			}		
		}
	}
}
