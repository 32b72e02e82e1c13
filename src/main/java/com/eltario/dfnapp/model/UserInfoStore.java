/*
 * Caches the user's name, VIN, card number, membership flag and two encrypted info strings in one
 * shared instance backed by the UserInfo preferences. The constructor loads whichever keys exist.
 * Every setter updates its field and commits the same value under its key. Every getter returns
 * the cached field without reading the preferences again.
 */
package com.eltario.dfnapp.model;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoStore {
	private static volatile UserInfoStore instance;
	private Context context;
	private String custName;
	private String vin;
	private String icCardNo;
	private int isMember;
	private String loginEncryInfo;
	private String carFullEncryInfo;

	/**
	 * A missing key leaves a string field null and isMember at 0; the empty or zero defaults
	 * passed to the getters are never used, because contains is checked first.
	 */
	private UserInfoStore(Context context) {
		this.context = context;
		SharedPreferences userStore = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		if (userStore.contains("cust_name")) {
			this.custName = userStore.getString("cust_name", "");
		}
		if (userStore.contains("vin")) {
			this.vin = userStore.getString("vin", "");
		}
		if (userStore.contains("ic_card_no")) {
			this.icCardNo = userStore.getString("ic_card_no", "");
		}
		if (userStore.contains("is_member")) {
			this.isMember = userStore.getInt("is_member", 0);
		}
		if (userStore.contains("user_login_encryinfo")) {
			this.loginEncryInfo = userStore.getString("user_login_encryinfo", "");
		}
		if (userStore.contains("user_car_full_encryinfo")) {
			this.carFullEncryInfo = userStore.getString("user_car_full_encryinfo", "");
		}
	}

	/**
	 * The application context is kept so the instance can outlive the activity that first asks for
	 * it; once created, the instance is returned for every later call and the argument is ignored.
	 */
	public static UserInfoStore getInstance(Context context) {
		if (instance == null) {
			synchronized (UserInfoStore.class) {
				instance = new UserInfoStore(context.getApplicationContext());
			}
		}
		return instance;
	}
	
	public final String getCustName(){
		return this.custName;
	}
	
	/**
	 * Stores the value as given; this class puts no range on it.
	 */
	public final void setIsMember(int value){
		this.isMember = value;
		SharedPreferences userStore = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userStore.edit();
		editor.putInt("is_member", value);
		// commit blocks until the write finishes, so the value is stored before the setter
		// returns.
		editor.commit();
	}
	
	public final void setCustName(String value){
		this.custName = value;
		SharedPreferences userStore = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userStore.edit();
		editor.putString("cust_name", value);
		editor.commit();
	}
	
	/**
	 * Returns the cached VIN; it is null when the key never existed and no setter has run.
	 */
	public final String getVin(){
		return this.vin;
	}
	
	public final void setVin(String value){
		this.vin = value;
		SharedPreferences userStore = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userStore.edit();
		editor.putString("vin", value);
		editor.commit();
	}
	
	public final String getIcCardNo(){
		return this.icCardNo;
	}
	
	/**
	 * Like the other setters, the card number is cached first and then committed under ic_card_no.
	 */
	public final void setIcCardNo(String value) {
		this.icCardNo = value;
		SharedPreferences userStore = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userStore.edit();
		editor.putString("ic_card_no", value);
		editor.commit();
	}
	
	public final int getIsMember(){
		return this.isMember;
	}
	
	/**
	 * The string is stored exactly as passed; this class neither encrypts nor decrypts it.
	 */
	public final void setLoginEncryInfo(String encryInfo){
		this.loginEncryInfo = encryInfo;
		SharedPreferences userStore = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userStore.edit();
		editor.putString("user_login_encryinfo", encryInfo);
		editor.commit();
	}
	
	/**
	 * Returns the cached value, which is null if nothing was ever stored under
	 * user_login_encryinfo.
	 */
	public final String getLoginEncryInfo(){
		return this.loginEncryInfo;
	}
	
	/**
	 * Stored exactly as passed under user_car_full_encryinfo, with the field updated before the
	 * commit.
	 */
	public final void setCarFullEncryInfo(String encryInfo){
		this.carFullEncryInfo = encryInfo;
		SharedPreferences userStore = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userStore.edit();
		editor.putString("user_car_full_encryinfo", encryInfo);
		editor.commit();
	}
	
	/**
	 * Returns the cached value, which is null if nothing was ever stored under that key.
	 */
	public final String getCarFullEncryInfo(){
		return this.carFullEncryInfo;
	}
}
