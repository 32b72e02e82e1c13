/*
 * Gives support-library FragmentActivity subclasses the same registration as BaseActivity,
 * delegating resume, stop and destroy to ActivityTracker. Both base classes therefore share one
 * current-activity and background state in BaseApplication.
 */
package com.lorrirex.widget.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorrirex.common.app.BaseApplication;

/**
 * 所有Fragment窗口的基类，与BaseActivity相同地登记到BaseApplication
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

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
		ActivityTracker.onDestroy(this, getBaseApplication());
		super.onDestroy();
	}

}
