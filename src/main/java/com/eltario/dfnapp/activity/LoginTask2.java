/*
 * Logs the customer in with one parameter and, on success, sets up the session before moving on.
 * requestLogin sends the upper-cased parameter through RouterRequester, and onPostExecute filters
 * out network, transport and business failures before parsing the user JSON. The parsed values are
 * spread across DataManager, the base application, UserInfoStore, ServiceConfig, saved AppConfig
 * properties and a background service intent. A car-info task is started, and loginType picks the
 * next screen.
 */
package com.eltario.dfnapp.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.service.DfnappGCMService;
import com.eltario.dfnapp.task.CustomerCarInfoTask;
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

/**
 * 异步登录请求处理
 */
final class LoginTask2 extends AsyncTask<Object, Integer, Object> {
	private final String loginParam;
	private final int loginType;

	final CustomerVerifyActivityCase2 activity;

	LoginTask2(CustomerVerifyActivityCase2 customerVerifyActivity, String loginParam, int loginType) {
		activity = customerVerifyActivity;// CustomerVerifyActivityCase2
		this.loginParam = loginParam;
		this.loginType = loginType;// 登录方式
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestLogin();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A result that arrives after the loading dialog is gone is ignored, so no state is stored
		// and no screen opens.
		if (!activity.loadingDialog.isShowing()) return;
		activity.dismissProgress();

		HashMap resultMap = (HashMap) result;
		// 登录结果类型
		int resultCode = StringUtils.toInt(resultMap.get("return_type"));// 登录结果
		if (resultCode == 0) {
			Navigator.showToast(activity.context, "请打开网络连接后重试！");// 失败
		} else if (3 == resultCode) {
			Navigator.showToast(activity.context, "获取网络数据错误！");// 错误
		} else {
			String additionalMessage = new String();
			final DataResult dataResult = (DataResult) resultMap.get("return_data");
			final String errorCode = dataResult.getErrorCode();// 错误码

			if (!"0000".equalsIgnoreCase(errorCode)) {
				Logger.e("CustomerVerifyActivityCase2", "登录失败：" + dataResult.toString());
				Navigator.showToast(activity.context, "登录失败");
			} else {
				// 返回成功
				String businessErrorCode = dataResult.getBusinessErrorCode();// 错误码
				if (!"20010000".equalsIgnoreCase(businessErrorCode)) {
					Logger.e("CustomerVerifyActivityCase2", "登录失败：" + dataResult.toString() + " " + dataResult.getBusinessErrorMessage());
					String loginMessage = "登录失败";
					// loginType 2 gets a message asking for a correct plate number; the other
					// types get the generic failure text.
					if (loginType == 2) {
						loginMessage = "请输入正确的车牌号码！";
					}
					Navigator.showToast(activity.context, loginMessage);
				} else {
					try {
						String loginResult = dataResult.getResult();
						HashMap userResultMap = JsonUtil.getJsonObjectMapper().readValue(loginResult, HashMap.class);
						String userId = (String) userResultMap.get("userid");
						String userNickname = (String) userResultMap.get("usernickname");
						// 动态密钥
						String dynamicKey = (String) userResultMap.get("dynamickey");
						DataManager.getInstance().setDynamicKey(dynamicKey);
						DataManager.getInstance().setUserId(userId);
						activity.getBaseApplication().setUserId(userId);
						activity.getBaseApplication().setUserText(userNickname);

						String vin = (String) userResultMap.get("VIN");
						String custName = (String) userResultMap.get("CUST_NAME");
						String icCardNo = (String) userResultMap.get("IC_CARD_NO");

						// 生成AES密钥
						activity.pendingLogin = activity.request.queryKey(CipherType.AES.value(), CipherType.AES.getName());
						activity.request.close();

						AESCipher cipher = new AESCipher(activity.pendingLogin, true);
						String loginEncryInfo = cipher.encrypt(loginResult);
						
						// 保存登录标识信息
						UserInfoStore userInfoStore = UserInfoStore.getInstance(activity.context);

						userInfoStore.setVin(vin);
						userInfoStore.setCustName(custName);
						userInfoStore.setIcCardNo(icCardNo);

						String isMember = (String) userResultMap.get("ISMEMBER");

						// ISMEMBER must be a numeric string. Null or other text throws into the
						// catch as a login failure, after the earlier fields are already stored.
						userInfoStore.setIsMember(Integer.parseInt(isMember));
						userInfoStore.setLoginEncryInfo(loginEncryInfo);

						// 文件上传和下载服务地址
						FileManager.getInstance(activity.context).setDownloadServiceUrl((String) userResultMap.get("downloadfileservice"));
						FileManager.getInstance(activity.context).setUploadServiceUrl((String) userResultMap.get("uploadfileservice"));
						// 启动app轮询服务
						AppConfig appConfig = AppConfig.getInstance(activity.context);
						ServiceConfig sc = ServiceConfig.getInstance(activity.context);
						sc.setRouterIP(appConfig.getProperty("ROUTER_IP"));
						// ROUTER_PORT is parsed as an integer here and again for the service
						// intent; a non-numeric value stops the rest of the login in the catch.
						sc.setRouterPort(Integer.parseInt(appConfig.getProperty("ROUTER_PORT")));
						sc.setUserId(userId);
						sc.setDynamicKey(dynamicKey);
						sc.setKeepGcmService(true);

						Properties p = new Properties();
						p.setProperty("ROUTER_IP", appConfig.getProperty("ROUTER_IP"));
						p.setProperty("ROUTER_PORT", appConfig.getProperty("ROUTER_PORT"));
						p.setProperty("USER_ID", userId);
						p.setProperty("DYNAMIC_KEY", dynamicKey);
						// EAP_LOGINPARAM keeps the login parameter as typed, not upper-cased, next
						// to the router and session values.
						p.setProperty("EAP_LOGINPARAM", loginParam);
						appConfig.saveProperties(p);
						// 登录成功后请求车辆信息
						new CustomerCarInfoTask(activity.context, activity.application).execute();

						Intent i = new Intent(activity, DfnappGCMService.class);
						i.putExtra("USER_ID", userId);
						i.putExtra("DYNAMIC_KEY", dynamicKey);
						i.putExtra("ROUTER_IP", appConfig.getProperty("ROUTER_IP"));
						i.putExtra("ROUTER_PORT", Integer.parseInt(appConfig.getProperty("ROUTER_PORT")));
						activity.startService(i);

						// Default common-function settings are cached per VIN only when none
						// exist, so a user's own choices survive a new login.
						if (!activity.application.hasCachedObject("usuallyfuncsetting_key_" + vin)) {
							// 尚无常用功能设置时保存默认设置
							 ArrayList defaultMainData = activity.application.getUsuallyFuncList();
							 activity.application.saveCachedObject(defaultMainData, "usuallyfuncsetting_key_" + vin);
						}

						Logger.d("CustomerVerifyActivityCase2", "登录成功");

						// 登录方式
						switch (loginType) {
						// Types 0 and 1 both open main tab 1 with a success toast. Type 2 sends
						// the login field's text to the second page with a slide animation. Other
						// values do nothing beyond the setup above.
						case 0:
							Navigator.openMainTab(activity,1);
							Navigator.showToast(activity.context, "登录成功");
							break;

						case 1:
							Navigator.openMainTab(activity,1);
							Navigator.showToast(activity.context, "登录成功");
							break;

						case 2:
							Intent intent = new Intent();
							intent.putExtra("intentextra_nametag", activity.loginEdit.getText().toString());
							intent.setClass(activity, CustomerVerifyActivityCase2_Page2.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						// A failure on the success path shows a generic login failure, but state
						// written before the throw, such as the dynamic key and user id, stays
						// set.
						Logger.e("CustomerVerifyActivityCase2", "", e);
						Navigator.showToast(activity.context, "登录失败");
					}

				}

			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(R.string.submitting);
	}

	private HashMap<String, Object> requestLogin() {

		HashMap<String, Object> result = new HashMap<String, Object>();
		try {
			RouterRequester requester = new RouterRequester(activity.context, activity.application);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// TYPE is 1 whatever loginType is; loginType only shapes how the reply is handled. A
			// null parameter throws here and becomes return_type 3.
			params.put("LOGIN", loginParam.toUpperCase());// 登录参数
			params.put("TYPE", 1);
			result = requester.sendRequest(params, new CompositeKey("2001", "20010001"));
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("return_type", 3);
		}
		return result;
	}
}
