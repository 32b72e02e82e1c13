/*
 * Updates BaseApplication's current-activity and background flags from activity lifecycle
 * callbacks for both base activity classes. It shows a notification when the app enters the
 * background and cancels it when the app returns.
 */
package com.lorrirex.widget.app;

import android.app.Activity;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.widget.util.NotificationUtil;

/**
 * BaseActivity与BaseFragmentActivity共用的窗口登记处理
 */
final class ActivityTracker {

	private ActivityTracker() {
	}

	/**
	 * 窗口显示：成为当前窗口；应用从后台回到前台时取消通知
	 */
	static void onResume(Activity activity, BaseApplication application) {
		application.setCurrentActivity(activity);
		if (application.isBackground()) {
			application.setBackground(false);
			NotificationUtil.cancelNotification(activity);
		}
	}

	/**
	 * 窗口停止：停止时仍是当前窗口且未结束，说明没有本应用的其他窗口显示，应用进入后台
	 */
	static void onStop(Activity activity, BaseApplication application,
			boolean needNotification) {
		// If another activity of this app had resumed, it would already be current, so a match
		// here means the app has left the foreground.
		if (application.getCurrentActivity() == activity
				&& !activity.isFinishing()) {
			application.setBackground(true);
			if (needNotification && application.isNeedNotificationToBack()) {
				NotificationUtil.showNotification(activity);
			}
		}
	}

	/**
	 * 窗口销毁：从窗口集合中移除
	 */
	static void onDestroy(Activity activity, BaseApplication application) {
		application.removeActivity(activity);
		if (application.getCurrentActivity() == activity) {
			application.setCurrentActivity(null);
		}
	}
}
