/*
 * Keeps one-time display flags for the app, loaded once from the SystemSettingInfo preferences
 * into a single shared instance. Reads return the cached fields. The mark methods write 1 to the
 * preferences and then to the field, so the two stay in step.
 */
package com.eltario.dfnapp.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 系统设置
 */
public class SystemSettings {
	private static volatile SystemSettings instance;
	private Context context;
	private int guidPageFlag;// 是否显示过引导
	private int trackPwdFlag;// 跟踪密码设置标志
	private int tripAssistantHelpFlag; // 行程助手帮助信息标志

	/**
	 * Each flag is read only when its key exists, so on a fresh install every flag stays at 0.
	 */
	private SystemSettings(Context context) {
		this.context = context;
		SharedPreferences localStore = context.getSharedPreferences(
				"SystemSettingInfo", Context.MODE_PRIVATE);
		if (localStore.contains("guidpage_flag")) {
			this.guidPageFlag = localStore.getInt("guidpage_flag", 0);
		}
		if (localStore.contains("trackpwdset_flag")) {
			this.trackPwdFlag = localStore.getInt("trackpwdset_flag", 0);
		}
		if (localStore.contains("showtripassistanthelp_flag")) {
			this.tripAssistantHelpFlag = localStore.getInt("showtripassistanthelp_flag", 0);
		}
	}

	/**
	 * The instance is built from the application context, so it does not keep an activity alive;
	 * later calls return the first instance and ignore their argument.
	 */
	public static SystemSettings getInstance(Context context) {
		if (instance == null) {
			synchronized (SystemSettings.class) {
				instance = new SystemSettings(context.getApplicationContext());
			}
		}
		return instance;
	}
	
	public final int getGuidPageFlag() {
		return this.guidPageFlag;
	}

	public final void markGuidPageShown() {
		SharedPreferences localStore = context.getSharedPreferences(
				"SystemSettingInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = localStore.edit();
		editor.putInt("guidpage_flag", 1);
		// commit writes synchronously, so the preference is stored before the cached flag changes.
		editor.commit();
		this.guidPageFlag = 1;
	}
	
	public final int getTripAssistantHelpFlag() {
		return this.tripAssistantHelpFlag;
	}
	
	/**
	 * Same pattern as markGuidPageShown, applied to the trip assistant help key.
	 */
	public final void markTripAssistantHelpShown() {
		SharedPreferences localStore = context.getSharedPreferences(
				"SystemSettingInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = localStore.edit();
		editor.putInt("showtripassistanthelp_flag", 1);
		editor.commit();
		this.tripAssistantHelpFlag = 1;
	}
}
