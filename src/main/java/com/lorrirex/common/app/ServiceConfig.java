package com.lorrirex.common.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide settings for the background services, backed by a private SharedPreferences file.
 * The constructor loads each stored value once, and the getters return those cached fields. Each
 * setter updates its field and then commits that single key synchronously, so the file matches
 * memory. Values never stored keep their defaults: null strings, port 0 and keep-service false.
 */
public class ServiceConfig {
	
	private static final String SP_NAME = "ServiceConfig";

	private static volatile ServiceConfig mInstance = null;
	
	private Context mContext;
	
	private String mUserId;
	
	private String mDynamicKey;
	
	private String mRouterIP;
	
	private int mRouterPort;
	
	private boolean mKeepGcmService = false;

	private ServiceConfig(Context context) {
		mContext = context;
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		if (sp.contains("USER_ID")) {
			mUserId = sp.getString("USER_ID", null);
		}
		if (sp.contains("DYNAMIC_KEY")) {
			mDynamicKey = sp.getString("DYNAMIC_KEY", null);
		}
		if (sp.contains("ROUTER_IP")) {
			mRouterIP = sp.getString("ROUTER_IP", null);
		}
		if (sp.contains("ROUTER_PORT")) {
			mRouterPort = sp.getInt("ROUTER_PORT", 0);
		}
		if (sp.contains("KEEP_GCM_SERVICE")) {
			mKeepGcmService = sp.getBoolean("KEEP_GCM_SERVICE", false);
		}
	}

	public static ServiceConfig getInstance(Context context) {
		if (mInstance == null) {
			synchronized (ServiceConfig.class) {
				// The application context is kept, so the singleton holds no reference to the
				// caller's activity.
				mInstance = new ServiceConfig(context.getApplicationContext());
			}
		}
		return mInstance;
	}
	
	/**
	 * Removes every stored key from the file; the cached fields keep their values, and only a new
	 * instance built from the cleared file sees the defaults.
	 */
	public void clear() {
		SharedPreferences.Editor e = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		e.clear();
		e.commit();
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public String getDynamicKey() {
		return mDynamicKey;
	}
	
	public String getRouterIP() {
		return mRouterIP;
	}
	
	public int getRouterPort() {
		return mRouterPort;
	}
	

	public boolean isKeepGcmService() {
		return mKeepGcmService;
	}

	/**
	 * Read by BaseApplication.exit to decide whether the message service is left running.
	 */
	public void setKeepGcmService(boolean keepGcmService) {
		mKeepGcmService = keepGcmService;
		SharedPreferences.Editor editor = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("KEEP_GCM_SERVICE", mKeepGcmService);
		editor.commit();
	}

	/**
	 * Read by BaseApplication.onCreate, where a non-null id lets the message service start at
	 * launch.
	 */
	public void setUserId(String userId) {
		mUserId = userId;
		SharedPreferences.Editor editor = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("USER_ID", mUserId);
		editor.commit();
	}
	
	public void setDynamicKey(String dynamicKey) {
		mDynamicKey = dynamicKey;
		SharedPreferences.Editor editor = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("DYNAMIC_KEY", mDynamicKey);
		editor.commit();
	}
	
	public void setRouterIP(String ip) {
		mRouterIP = ip;
		SharedPreferences.Editor editor = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("ROUTER_IP", mRouterIP);
		editor.commit();
	}
	
	public void setRouterPort(int port) {
		mRouterPort = port;
		SharedPreferences.Editor editor = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("ROUTER_PORT", mRouterPort);
		editor.commit();
	}
	
}
