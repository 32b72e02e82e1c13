/*
 * Base activity that registers itself with BaseApplication on create and forwards resume, stop and
 * destroy to ActivityTracker. It passes needNotificationToBack() so a subclass can suppress the
 * background notification.
 */
package com.lorrirex.widget.app;

import android.app.Activity;
import android.os.Bundle;

import com.lorrirex.common.app.BaseApplication;

/**
 * 所有窗口的基类
 * <p>
 * 创建时登记到BaseApplication的窗口集合，显示时成为当前窗口，销毁时移除；
 * 应用因本窗口停止而进入后台时，按needNotificationToBack()显示通知，回到前台时取消。
 * </p>
 */
public abstract class BaseActivity extends Activity {

	/**
	 * @return 本应用的BaseApplication
	 */
	public BaseApplication getBaseApplication() {
		// The cast throws ClassCastException if the manifest's application class is not a
		// BaseApplication.
		return (BaseApplication) getApplication();
	}

	/**
	 * 应用进入后台时是否显示通知，子类可覆盖
	 * 
	 * @return 默认返回true
	 */
	protected boolean needNotificationToBack() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBaseApplication().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this, getBaseApplication());
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this, getBaseApplication(),
				needNotificationToBack());
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, mirroring onCreate, where registration follows
		// super.onCreate.
		ActivityTracker.onDestroy(this, getBaseApplication());
		super.onDestroy();
	}

}
