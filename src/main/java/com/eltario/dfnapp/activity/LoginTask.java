/*
 * Verifies a customer by VIN and engine number and, on success, sets up the logged-in session.
 * doInBackground sends one router request. onPostExecute checks the transport, platform and
 * business codes, then spreads the returned JSON across DataManager, the application,
 * UserInfoStore, FileManager, ServiceConfig and the saved app properties. It then starts the
 * car-info task and the GCM service and opens the main tab. These steps run in order inside one
 * try, so an exception partway leaves the earlier settings applied and shows only a failure toast.
 */
package com.eltario.dfnapp.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.service.DfnappGCMService;
import com.eltario.dfnapp.task.CustomerCarInfoTask;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.util.AppConfig;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.app.ServiceConfig;
import com.lorrirex.common.cipher.AESCipher;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.file.FileManager;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

final class LoginTask extends AsyncTask {

	final CustomerVerifyActivity activity;
	private final String vin;
	private final String engineNo;

	LoginTask(CustomerVerifyActivity activity, String vin, String engineNo) {
		this.activity = activity;
		this.vin = vin;
		this.engineNo = engineNo;
	}

	/**
	 * Any exception here becomes return_type 3, which onPostExecute reports as a network data
	 * error, not as a failed login.
	 */
	private HashMap requestVerification() {
		HashMap map = new HashMap();
		try {
			RouterRequester request = new RouterRequester(activity.context, activity.application);
			HashMap parameter = new HashMap();
			// Both values are sent upper-cased, while the properties saved later keep vin and
			// engineNo as typed.
			parameter.put("VIN", vin.toUpperCase());
			parameter.put("ENGINE_NO", engineNo.toUpperCase());
			
			map = request.sendRequest(parameter, new CompositeKey("2001", "20010001"));
		} catch (Exception e) {
			e.printStackTrace();
			map.put("return_type", 3);
		}
		return map;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return requestVerification();
	}

	@Override
	protected final void onPostExecute(Object object) {
		// Only the success path and its catch rely on this; the error branches build and show
		// their own text.
		String message = new String();
		HashMap map = (HashMap) object;
		super.onPostExecute(map);
		// 关闭正在转的进度条
		if (activity.loadingDialog.isShowing()) {
			activity.dismissProgress();
		int resultType = StringUtils.toInt(map.get("return_type"));
		if (resultType == 0) {
			Navigator.showToast(activity.context, "请打开网络连接后重试！");
		}else if (3 == resultType) {
			Navigator.showToast(activity.context, "获取网络数据错误！");
		} else {

			DataResult dataResult = (DataResult) map.get("return_data");
			// 平台返回错误
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				Logger.e("CustomerVerifyActivity", "登录失败：" + dataResult.toString());
				message ="登录失败：" + dataResult.getErrorMessage();
				Navigator.showToast(activity.context, message);
			}
			// 平台返回业务错误
			else if (!"20010000".equalsIgnoreCase(
					dataResult.getBusinessErrorCode())) {
				Logger.e("CustomerVerifyActivity", "登录失败：" + dataResult.toString());
				message = "登录失败：" + dataResult.getBusinessErrorMessage();
				Navigator.showToast(activity.context, message);
			} else {
				// 平台返回正确;
				try {
					String result = dataResult.getResult();
					HashMap resultMap = JsonUtil.getJsonObjectMapper().readValue(result, HashMap.class);
					String id = (String) resultMap.get("userid");
					String username = (String)resultMap.get("usernickname");
					String dynamickey = (String)resultMap.get("dynamickey");
					DataManager.getInstance().setDynamicKey(dynamickey);
					DataManager.getInstance().setUserId(id);
					activity.getBaseApplication().setUserId(id);
					activity.getBaseApplication().setUserText(username);
					String uservin = (String)resultMap.get("VIN");
					String custName = (String)resultMap.get("CUST_NAME");
					String icCardNumber = (String)resultMap.get("IC_CARD_NO");
					// The AES key is fetched from activity.request before that request is closed
					// and is kept on the activity as pendingCarId. It encrypts the whole raw
					// result, which is stored in UserInfoStore.
					activity.pendingCarId = activity.request.queryKey(CipherType.AES.value(), CipherType.AES.getName());
					activity.request.close();
					AESCipher aes = new AESCipher(activity.pendingCarId, true);
					String userInfoEncrypt = aes.encrypt(result);
					UserInfoStore store = UserInfoStore.getInstance(activity.context);
					store.setVin(uservin);
					store.setCustName(custName);
					store.setIcCardNo(icCardNumber);
					// ISMEMBER must be a numeric string; otherwise NumberFormatException sends
					// control to the catch after the steps above have already run.
					store.setIsMember(Integer.parseInt((String)resultMap.get("ISMEMBER")));
					store.setLoginEncryInfo(userInfoEncrypt);
					
					FileManager.getInstance(activity.context).setDownloadServiceUrl((String)resultMap.get("downloadfileservice"));
					FileManager.getInstance(activity.context).setUploadServiceUrl((String)resultMap.get("uploadfileservice"));
					AppConfig appConfig = AppConfig.getInstance(activity.context);
					ServiceConfig config = ServiceConfig.getInstance(activity.context);
					// Router host and port come from AppConfig, not from the response; ROUTER_PORT
					// must parse as an integer here and again for the service intent.
					config.setRouterIP(appConfig.getProperty("ROUTER_IP"));
					config.setRouterPort(Integer.parseInt(appConfig.getProperty("ROUTER_PORT")));
					/*********** 记住自动登录信息到配置文件appConfig 和全局变量config ***********/
					config.setUserId(id);
					config.setDynamicKey(dynamickey);
					config.setKeepGcmService(true);
					
					// Exactly seven keys go into the Properties passed to saveProperties: the
					// router address, the session id and key, the typed credentials and the
					// returned VIN.
					Properties appConfigProp = new Properties();
					appConfigProp.setProperty("ROUTER_IP", appConfig.getProperty("ROUTER_IP"));
					appConfigProp.setProperty("ROUTER_PORT", appConfig.getProperty("ROUTER_PORT"));
					appConfigProp.setProperty("USER_ID", id);
					appConfigProp.setProperty("DYNAMIC_KEY", dynamickey);
					appConfigProp.setProperty("EAP_USERNAME", vin);
					appConfigProp.setProperty("EAP_PASSWORD", engineNo);
					appConfigProp.setProperty("EAP_LOGINPARAM", uservin);
					appConfig.saveProperties(appConfigProp);
					
					//保存用户车辆信息
					new CustomerCarInfoTask(activity.context, activity.application).execute();
					
					// The GCM service gets the same user id, dynamic key and router address that
					// ServiceConfig holds.
					Intent intent = new Intent(activity, DfnappGCMService.class);
					intent.putExtra("USER_ID", id);
					intent.putExtra("DYNAMIC_KEY", dynamickey);
					intent.putExtra("ROUTER_IP", appConfig.getProperty("ROUTER_IP"));
					intent.putExtra("ROUTER_PORT", Integer.parseInt(appConfig.getProperty("ROUTER_PORT")));
					activity.startService(intent);
					
					// The default list of usual functions is cached under the returned VIN only
					// when no entry exists, so an existing per-VIN setting survives a new login.
					if (!activity.application.hasCachedObject("usuallyfuncsetting_key_" + uservin)) {
						ArrayList items = activity.application.getUsuallyFuncList();
						activity.application.saveCachedObject(items, "usuallyfuncsetting_key_" + uservin);
					}
					
					// 不记录含动态密钥的返回内容
					Logger.d("CustomerVerifyActivity", "登录成功");
					message = "登录成功";
					Navigator.openMainTab(activity, 1);
				} catch (Exception e) {
					Logger.e("CustomerVerifyActivity", "", e);
					message = "登录失败";
				}
				// This runs after both the success path and the catch, so the user sees either the
				// success text or the generic failure text.
				Navigator.showToast(activity.context, message);
			}
		}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(R.string.submitting);
	}
}
