/*
 * Application subclass that keeps one process-wide instance and acts as the hub for login state,
 * encrypted user data, cached objects, network checks and database wiring. onCreate runs first. It
 * sets the static instance, configures logging and the app directory on external storage, and
 * stores the router address and port in AppConfig. It then seeds the default cipher keys and, when
 * a network is available, starts download tasks. User details are stored as AES-encrypted JSON in
 * UserInfoStore by saveUserInfo and read back by getPersonalInfo and getUserCarInfo, using a key
 * fetched through CipherKeyGeneraterHelper. A stored VIN decides whether a user counts as logged
 * in, and clearUserSession blanks it along with the other session fields it sets.
 */
package com.eltario.dfnapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.location.AMapLocation;
import com.baidu.mapapi.BMapManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltario.dfnapp.database.CipherKeyGeneraterHelper;
import com.eltario.dfnapp.database.CityDownloadUpdater;
import com.eltario.dfnapp.database.DfnappDatabaseCreator;
import com.eltario.dfnapp.model.FuncItem;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.service.DfnappGCMService;
import com.eltario.dfnapp.task.GetViolationCityTask;
import com.eltario.dfnapp.task.InitCityDownloadTask;
import com.eltario.dfnapp.task.InitDlrDownloadTask;
import com.eltario.dfnapp.util.AppConfig;
import com.eltario.dfnapp.util.AppPaths;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.cipher.AESCipher;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.enums.DeviceType;
import com.lorrirex.common.file.FileManager;
import com.lorrirex.common.log.LogConfig;
import com.lorrirex.common.log.LogLevel;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.sql.DatabaseHelper;
import com.lorrirex.common.sql.SQLiteCreator;
import com.lorrirex.common.sql.SQLiteHelper;
import com.lorrirex.common.sql.SQLiteUpdater;
import com.lorrirex.common.util.FileUtil;
import com.tencent.connect.auth.QQAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类继承BaseApplication，提供应用程序的基本配置、数据库以及用户会话管理
 */
public class DfnApplication extends BaseApplication {

	/**
	 * Set in onCreate; until the framework has created the application, getApp returns null.
	 */
	private static DfnApplication instance = null;//< 单例模式
	
	/**
	 * Written by setPageIndex and read by getPageIndex; tabIndex below only has a setter here.
	 */
	private int pageIndex;
	private int tabIndex;
	
	/**
	 * Created in onCreate, so saveUserInfo, getPersonalInfo and getUserCarInfo, which all query
	 * the AES key through it, can only work after onCreate.
	 */
	private CipherKeyGeneraterHelper initializer = null;
	/**
	 * Overwritten on every isLoggedIn call from the stored VIN.
	 */
	private boolean loggedIn = false;               //是否为登录用户
	/**
	 * Updated only by checkUserVerified, and only when a user is logged in.
	 */
	private boolean userVerified = false;           //是否认证合格
	private boolean initialized = false;
	public static QQAuth qqAuth;
	public BMapManager mapManager = null;
	public AMapLocation location;                   //定位信息
	
	public final void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/**
	 * <p>Title: getApp</p>  
	 * <p>Description: 　获取的其实是DfnApplication对象　</p>  
	 * @return DfnApplication　返回的是单例对象
	 */
	public static DfnApplication getApp(){
		return instance;
	}

	/**
	 * Walks the network interfaces in enumeration order and returns the text of the first
	 * non-loopback address found, which may be IPv4 or IPv6. When only loopback addresses exist,
	 * or enumeration throws, it returns an empty string.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses(); enumIPAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIPAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) { return inetAddress.getHostAddress().toString(); }
				}
			}
		} catch (SocketException ex) {
			Logger.e("DfnApplication", "", ex);
		}
		return "";
	}

	/**
	* 删除常用功能设置的保存文件
	*/
	private void deleteUsuallyFuncSettings(){
		// fileList gives the names of the app's private files, so every saved setting file with
		// this prefix is removed in one pass.
		for(String file : fileList()){
			if(file.startsWith("usuallyfuncsetting_key_")){
				this.getFileStreamPath(file).delete();
			}
		}
	}

	/**
	 * Compares the create_datetime recorded in AppConfig with the one in the bundled
	 * usuallyfuns.json. With nothing recorded it returns false. The loop reassigns both dates on
	 * each element, so only the last entry counts: a stored time earlier than the last entry's
	 * create_datetime gives true. When the asset is missing or unparsable, both dates keep their
	 * creation instants, which are nearly equal.
	 */
	private boolean hasNewerUsuallyFuncs(){

		Date lastDate = new Date();
		Date newDate = new Date();
		
		boolean isNewer = false;

		AppConfig appConfig = AppConfig.getInstance(this);
		if(appConfig.getProperty("USUALLYFUNCS_CREATE_DATETIME") == null){
			isNewer = false;
		}
		else{
			String lastDatetime = appConfig.getProperty("USUALLYFUNCS_CREATE_DATETIME");
			String jsonData = StringUtils.readAssetJson(this, "usuallyfuns.json");
			if(jsonData != null){
				try {
					JSONArray jsonArray = new JSONArray(jsonData);
					for(int idx = 0; idx < jsonArray.length(); idx++){
						JSONObject jsonObj = jsonArray.getJSONObject(idx);
						String newDatetime = jsonObj.getString("create_datetime");
						
						lastDate = StringUtils.parseDateTime(lastDatetime);
						newDate = StringUtils.parseDateTime(newDatetime);
					}
				} catch (JSONException ex) {
					Logger.e("DfnApplication", ex);
				}
			}
			// after is strict, so equal times count as not newer.
			isNewer = newDate.after(lastDate);
		}

		return isNewer;
	}
	
	public final void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * <p>Title: saveUserInfo</p>  
	 * <p>Description: 将用户信息序列化为JSON，AES加密后保存  </p>  
	 * @param params 用户信息
	 */
	public final void saveUserInfo(HashMap params) {

		// Serializes the map to JSON with Jackson, encrypts it with the AES key and stores the
		// cipher text as the login info that getPersonalInfo later decrypts. Any failure is only
		// logged, so the earlier stored value stays.
		try{
			ObjectMapper mapper = new ObjectMapper();
			String carBaseInfo = mapper.writeValueAsString(params);
			
			String key = initializer.queryKey(CipherType.AES.value(), CipherType.AES.getName());
			AESCipher cipher = new AESCipher(key, true);
			String cipherText = cipher.encrypt(carBaseInfo);
			UserInfoStore.getInstance(this).setLoginEncryInfo(cipherText);
		}
		catch(Exception ex){
			Logger.e("DfnApplication", "", ex);
		}
	}

	/**
	 * Writes the object with Java serialization into a private app file of this name; MODE_PRIVATE
	 * replaces earlier content instead of appending. Returns true after the flush and false on any
	 * exception, and close errors in finally are ignored.
	 */
	public final boolean saveCachedObject(Serializable object, String file) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			fos = this.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.flush();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception ex) {
			}
			try {
				fos.close();
			} catch (Exception ex) {
			}
		}
	}

	public final boolean hasCachedObject(String file) {
		// The whole file is deserialized just for this test, so a file that exists but cannot be
		// read counts as absent.
		return this.loadCachedObject(file) != null;
	}

	/**
	 * Returns null when the file is absent, cannot be opened or cannot be read back.
	 */
	public final Serializable loadCachedObject(String file) {

		Serializable sobj = null;                       //< 对象化的数据
		
		boolean fileExists = this.getFileStreamPath(file).exists();
		if(!fileExists) return null;

		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = this.openFileInput(file);
			ois = new ObjectInputStream(fis);
			sobj = (Serializable) ois.readObject();
		} catch (FileNotFoundException ex) {
			sobj = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			// An InvalidClassException means the stored class no longer matches the current one,
			// so the file is deleted and later loads return null at the existence check.
			if (ex instanceof InvalidClassException) this.getFileStreamPath(file).delete();
		} finally {
			try {
				ois.close();
			} catch (Exception ex) {
			}
			try {
				fis.close();
			} catch (Exception ex) {
			}
		}
		return sobj;
	}

	public final boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives false; otherwise connecting counts as connected.
		if (networkInfo != null) return networkInfo.isConnectedOrConnecting();
		return false;
	}

	public final boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only the type of the active network is checked here, not whether it is connected.
		if (networkInfo != null) return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		return false;
	}

	public final boolean isLoggedIn() {
		
		// A logged-in user is one whose VIN in UserInfoStore is neither null nor empty; the result
		// is also kept in loggedIn.
		String vin = UserInfoStore.getInstance(this).getVin();
		loggedIn = !((vin == null) 
				|| "".equals(vin));
		return loggedIn;
	}

	/**
	 * <p>Title: clearUserSession</p>  
	 * <p>Description: 　用户退出时调用的方法，主要是把AES加密的车辆信息清空　</p>
	 */
	public final void clearUserSession() {
		// Clears the file service URLs, user id, dynamic key, user text, stored session and each
		// UserInfoStore entry; with the VIN emptied, isLoggedIn returns false afterwards.
		FileManager.getInstance(this).setDownloadServiceUrl("");
		FileManager.getInstance(this).setUploadServiceUrl("");
		DataManager.getInstance().setUserId("");
		DataManager.getInstance().setDynamicKey("");
		this.setUserId("");
		this.setUserText("");
		
		AppConfig appConfig = AppConfig.getInstance(this);
		appConfig.setProperty("USER_ID", "");
		appConfig.setProperty("EAP_LOGINPARAM", "");
		appConfig.saveSession("", "", 0L);
		
		UserInfoStore userInfoStore = UserInfoStore.getInstance(this);
		userInfoStore.setVin("");
		userInfoStore.setIcCardNo("");
		userInfoStore.setCustName("");
		userInfoStore.setIsMember(0);
		userInfoStore.setLoginEncryInfo("");
		userInfoStore.setCarFullEncryInfo("");
	}
	/** 
	 * <p>Title: checkUserVerified</p>  
	 * <p>Description: 　判断用户是否认证合格，未登录时打开客户认证页面　</p>  
	 * @return true:认证成功，false:认证失败
	 */
	public final boolean checkUserVerified() {
		boolean verified = false;
		// A logged-in user counts as verified only when the member flag is exactly 1; otherwise
		// the customer verification screen opens and false is returned.
		if (this.isLoggedIn()) {
			userVerified = (UserInfoStore.getInstance(this).getIsMember() == 1);
			verified = userVerified;
		} else {
			Navigator.openCustomerVerify(this);
		}
		return verified;
	}
	/**
	 * <p>Title: hasNaviId</p>  
	 * <p>Description: 从用户认证获得的个人信息中，获取NaviID　</p>  
	 * @return true:获得NaviID成功，false:NaviID获取失败
	 */
	public final boolean hasNaviId() {
		boolean naviId = false;
		HashMap map = this.getPersonalInfo();
		// Succeeds only when NAVI_ID is present and its text parses as a long: 12345 gives true,
		// while 12a or a decimal value gives false.
		if (map == null || map.get("NAVI_ID") == null) return naviId;
		try {
			Long.parseLong(map.get("NAVI_ID").toString());
			naviId = true;
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return naviId;
	}
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.Android_Phone;
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	public Class getMessageServiceClass() {
		return DfnappGCMService.class;
	}

	@Override
	public String getName() {
		return this.getResources().getString(R.string.app_name_en);
	}

	/**
	 * <p>Title: getSQLiteCreator</p>  
	 * @return DfnappDatabaseCreator 数据库创建器
	 */
	@Override
	public SQLiteCreator getSQLiteCreator() {
		// A new creator and updater are built on each call, while the helper comes from
		// DatabaseHelper.getInstance.
		return new DfnappDatabaseCreator(this);
	}

	@Override
	public SQLiteHelper getSQLiteHelper() {
		return DatabaseHelper.getInstance(this);
	}

	@Override
	public SQLiteUpdater getSQLiteUpdater() {
		return new CityDownloadUpdater(this);
	}
	/**
	 * <p>Title: getPersonalInfo</p>  
	 * <p>Description: 　获取客户的详细信息　</p> 
	 * @return 客户详细信息的Map表
	 */
	public final HashMap getPersonalInfo() {

		// Fetches the AES key, closes the helper, decrypts the stored login info and parses the
		// JSON into a HashMap. Any failure is logged, a toast is shown and null is returned.
		HashMap map = null;
		try {
			
			String key = initializer.queryKey(CipherType.AES.value(), CipherType.AES.getName());
			initializer.close();
			AESCipher cipher = new AESCipher(key, true);
			
			String plainText = cipher.decrypt(UserInfoStore.getInstance(this).getLoginEncryInfo());
			
			ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
			map = mapper.readValue(plainText, HashMap.class);
		} catch (Exception ex) {
			Logger.e("DfnApplication", "", ex);
			Navigator.showToastResource(this, R.string.getpersonalinfo_error);
		}
		return map;
	}
	/**
	 * <p>Title: getUserCarInfo</p>  
	 * <p>Description: 　获取登录后按VIN码查询并加密保存的客户车辆信息　</p> 
	 * @return 客户车辆信息的Map表
	 */
	public final HashMap getUserCarInfo() {

		// Same steps as getPersonalInfo, applied to the full car info, but a failure only logs and
		// returns null with no toast.
		HashMap map = null;
		try {
			
			String key = initializer.queryKey(CipherType.AES.value(), CipherType.AES.getName());
			initializer.close();
			AESCipher cipher = new AESCipher(key, true);
			
			String plainText = cipher.decrypt(UserInfoStore.getInstance(this).getCarFullEncryInfo());
			
			ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
			map = mapper.readValue(plainText, HashMap.class);
		} catch (Exception ex) {
			Logger.e("DfnApplication", "", ex);
		}
		return map;
	}
	/**
	 * <p>Title: getUsuallyFuncList</p>  
	 * <p>Description: 获得用户的常用功能列表　</p>  
	 * @return 常用功能列表
	 */
	public final ArrayList getUsuallyFuncList() {
		// Builds one FuncItem per element of usuallyfuns.json, in file order; a missing asset
		// gives an empty list.
		ArrayList usuallyFuncList = new ArrayList();
		
		AppConfig appConfig = AppConfig.getInstance(this);
		
		String jsonData = StringUtils.readAssetJson(this, "usuallyfuns.json");
		if(jsonData != null){
			try {
				JSONArray jsonArray = new JSONArray(jsonData);
				for(int idx = 0; idx < jsonArray.length(); idx++){
					JSONObject jsonObj = jsonArray.getJSONObject(idx);
					String funcTag = jsonObj.getString("func_tag");
				    String funcIcon = jsonObj.getString("func_icon");
					String funcText = jsonObj.getString("func_text");
					boolean funcStatus = jsonObj.getBoolean("func_status");
					String createDatetime = jsonObj.getString("create_datetime");
					//保存导入的时间版本
					Properties properties = new Properties();
					// Written on each element, so the value left in AppConfig is the last
					// element's, the same one hasNewerUsuallyFuncs reads from the asset.
					properties.setProperty("USUALLYFUNCS_CREATE_DATETIME", createDatetime);
					appConfig.setProperties(properties);		
					
					FuncItem funcItem = new FuncItem(funcTag, funcIcon, funcText, funcStatus);

					
					usuallyFuncList.add(funcItem);
				}
			} catch (JSONException ex) {
				// A JSON error anywhere empties the list instead of returning the items parsed so
				// far.
				usuallyFuncList.clear();
			}
		}
		
		return usuallyFuncList;
	}

	public final int getPageIndex() {
		return pageIndex;
	}
	
	@Override
	protected void onBeforeExit(Object tag) {
		super.onBeforeExit(tag);
	}
	/**
	 * <p>Title: onCreate</p>  
	 * <p>Description:　DFNApplication程序的入口函数　</p>   
	 * 　　记录器初始化，建立Log日志的存放目录，保存路由服务器的地址和端口。
	 * 　　初始化Cipher的key
	 * 　　区别离线逻辑和在线逻辑
	 * 　　判断是否有新的常用功能
	 * 　　创建QQ授权实例
	 */
	@Override
	public void onCreate() {

		super.onCreate();

		instance = this; //< 单例模式

		// Only error-level entries are logged, in files of at most 1 MiB (1024 * 1024 bytes), up
		// to 50 files, each kept for 7 days.
		LogConfig.LOWEST_LEVEL = LogLevel.E;//< 记录器初始化
		LogConfig.DIR_PATH = FileUtil.getSDCardDir() + File.separator + this.getName();
		LogConfig.FILE_MAX_SIZE = 1024 * 1024;
		LogConfig.FILE_MAX_NUMBER = 50;
		LogConfig.FILE_SAVE_DAYS = 7;

		// The app root and the log directory share the same path, so creating it here also makes
		// room for the logs.
		AppPaths.rootDir = FileUtil.getSDCardDir() + File.separator + this.getName();
		File appDir = new File(AppPaths.rootDir); //< 建立Log日志的存放目录
		if (!appDir.exists()) appDir.mkdirs();

		AppConfig appConfig = AppConfig.getInstance(this); //< 保存路由服务器的地址和端口
		Properties properties = new Properties();
		// System properties override the router host and port; without them, the second arguments
		// are stored. SplashActivity parses ROUTER_PORT with Integer.parseInt, so the value must
		// stay numeric.
		properties.setProperty("ROUTER_IP", System.getProperty("dfnapp.router.ip", "crmapp.carmaker.example"));
		
		properties.setProperty("ROUTER_PORT", System.getProperty("dfnapp.router.port", "8001"));
		appConfig.setProperties(properties);

		// The default keys are inserted before any encrypt or decrypt call, and the helper is
		// closed right away.
		initializer = new CipherKeyGeneraterHelper(this);//< 创建Cipher的key管理类
		
		initializer.insertDefaultKeys();//< 初始化默认的key
		
		initializer.close();
		
		// The download tasks and the violation city check run only when a network is active or
		// connecting.
		if(isNetworkConnected()) //< 区别离线逻辑和在线逻辑
		{
		
			//< 数据下载逻辑
			(new InitDlrDownloadTask(this.getBaseContext(),this,1)).execute(0);
			(new InitCityDownloadTask(this.getBaseContext(),this)).execute(0);
	
			//check the violation city retrieval task
			SharedPreferences sharedPre = this.getSharedPreferences("violation_city", Context.MODE_PRIVATE);
			// Days since the last violation city update. A gap of 2,592,000,000 ms is 30 days and
			// triggers the task. With no stored time, the default 0 makes the gap the whole epoch
			// time, far above 30. A negative gap, from a clock set back, also triggers.
			long last = sharedPre.getLong("last_update", 0);
			long diff = System.currentTimeMillis() - last;
			long diffDays = ((((diff/1000) / 60L) / 60L) / 24L);
			if(diffDays >= 30 || diffDays <0)
			{
				(new GetViolationCityTask(this)).execute();
			}
		}
	
		// When the bundled function list is newer, the saved function settings are deleted and the
		// user is logged out.
		if(hasNewerUsuallyFuncs()){
			this.deleteUsuallyFuncSettings();
			this.clearUserSession();
		}

		// Kept in the static field, so the instance is available to any code after onCreate.
		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
	}

	@Override
	public void restoreData(Activity activity) {
		super.restoreData(activity);
	}
}
