/*
 * Base Application that tracks open activities, holds per-session user and background state, and
 * turns uncaught exceptions into a timed toast followed by a full shutdown. onCreate picks the
 * broadcast permission, starts logging, installs the default exception handler and may start the
 * message service. That handler calls uncaughtException, which calls showUncaughtMessage, which
 * ends in exit. exit finishes every tracked activity, runs onBeforeExit, stops file tasks and
 * services, and then either leaves process death to the stopped main service or kills the process
 * itself. Subclasses supply device type, name, icon, SQLite creator and updater, and may override
 * the hooks that return null by default.
 */
package com.lorrirex.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.enums.DeviceType;
import com.lorrirex.common.file.FileManager;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.mobile.MobileUtil;
import com.lorrirex.common.sql.DatabaseHelper;
import com.lorrirex.common.sql.SQLiteCreator;
import com.lorrirex.common.sql.SQLiteHelper;
import com.lorrirex.common.sql.SQLiteUpdater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseApplication extends Application {

	private static final String TAG = "BaseApplication";

	/**
	 * Milliseconds the crash toast stays up before the app quits.
	 */
	private static final int WAIT_TIME_BEFORE_UNEXPECTED_QUIT = 2000;

	/**
	 * Passed to exit as the flag when the crash happened on the main thread; exit then kills the
	 * process directly.
	 */
	private final static String FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD = "FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD";

	private volatile Activity mCurrentActivity = null;

	/**
	 * Activities registered through addActivity; the finish methods iterate over a copy, so
	 * removing entries during the loop does not disturb it.
	 */
	private CopyOnWriteArraySet mActivitySet = new CopyOnWriteArraySet();

	private volatile boolean mIsBackground = false;
	
	private boolean mNeedNotificationToBack = true;

	private String mUserId;

	private String mUserText;
	
    private String mBroadcastPermission;

	/**
	 * Looper of the temporary toast thread; that thread sets it, and the timer thread quits it so
	 * the toast thread can end before exit.
	 */
	Looper mLooper;

	/**
	 * @return 返回当前的设备类型
	 */
	public abstract DeviceType getDeviceType();

	/**
	 * @return 返回应用的名字
	 */
	public abstract String getName();

	/**
	 * @return 返回 Application 的图标 id
	 */
	public abstract int getIcon();

	/**
	 * @return 返回实现了 {@link SQLiteCreator} 的子类
	 */
	public abstract SQLiteCreator getSQLiteCreator();

	/**
	 * @return 返回实现了 {@link SQLiteUpdater} 的子类
	 */
	public abstract SQLiteUpdater getSQLiteUpdater();

	/**
	 * 设置当前用户 ID
	 * 
	 * @param userId
	 *            要设置的当前用户 ID
	 */
	public void setUserId(String userId) {
		mUserId = userId;
	}

	/**
	 * 获取当前用户ID
	 * 
	 * @return 当前用户 ID
	 */
	public String getUserId_2() {
		return mUserId;
	}

	/**
	 * 设置当前用户文本
	 * 
	 * @param userText
	 *            要设置的当前用户文本
	 */
	public void setUserText(String userText) {
		mUserText = userText;
	}

	/**
	 * 获取当前用户文本
	 * 
	 * @return 当前用户文本
	 */
	public String getUserText() {
		return mUserText;
	}

	/**
	 * 设置当前应用是否已经进入后台
	 * 
	 * @param isBackground
	 *            要设置的背景情况，true ：进入后台；false：未进入后台
	 */
	public void setBackground(boolean isBackground) {
		mIsBackground = isBackground;
	}

	/**
	 * 当前应用是否已经进入后台
	 */
	public boolean isBackground() {
		return mIsBackground;
	}
	
	public void setNeedNotificationToBack(boolean need) {
		mNeedNotificationToBack = need;
	}
	
	public boolean isNeedNotificationToBack() {
		return mNeedNotificationToBack;
	}

	/**
	 * 返回认证使用的类
	 * 
	 * @return 认证使用的类，默认为 null
	 */
	public Class getAuthenticationClass() {
		return null;
	}

	/**
	 * 设置当前窗口实例
	 * 
	 * @param activity
	 *            要设置的当前窗口实例
	 */
	public void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
	}

	/**
	 * 获取当前窗口实例
	 * 
	 * @return 当前窗口实例
	 */
	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	/**
	 * 添加窗口实例
	 * 
	 * @param activity
	 *            要添加的窗口实例
	 */
	public void addActivity(Activity activity) {
		if (activity != null) {
			mActivitySet.add(activity);
		}
	}

	/**
	 * 删除窗口实例
	 * 
	 * @param activity
	 *            要删除的窗口实例
	 * @return 删除是否成功
	 */
	public boolean removeActivity(Activity activity) {
		if (activity == null) {
			return false;
		}
		// Returns false when the activity was not registered.
		return mActivitySet.remove(activity);
	}

	/**
	 * 返回主服务类
	 */
	public Class getMainServiceClass() {
		return null;
	}

	/**
	 * 返回消息服务类
	 */
	public Class getMessageServiceClass() {
		return null;
	}

	/**
	 * 释放 SQLite 数据库
	 */
	public void disposeDatabase() {
		if (Build.VERSION.SDK_INT < Integer.MAX_VALUE) {
			SQLiteHelper helper = getSQLiteHelper();
			if (helper != null) {
				helper.dispose();
			}
		}
	}

	/**
	 * @return 返回数据库帮助对象
	 */
	public SQLiteHelper getSQLiteHelper() {
		return DatabaseHelper.getInstance(this);
	}

	public void onQRCodeScanned(boolean isSuccess, int responseCode, String[] responseValues) {

	}

	/**
	 * 关闭所有窗口实例
	 */
	public final void finishAllActivities() {
		List list;
		synchronized (mActivitySet) {
			list = new ArrayList(mActivitySet);
		}
		Activity activity;
		// The update clause runs activity.finish() after each body, so every activity is first
		// removed from the set and then finished; the loop walks a snapshot copied under the set's
		// lock.
		for (Iterator iterator = list.iterator(); iterator.hasNext(); 
				activity.finish()) {
			activity = (Activity) iterator.next();
			removeActivity(activity);
		}
		// Cleared so no finished activity stays reachable as the current one.
		mCurrentActivity = null;
	}
	
	/**
	 * 关闭除当前窗口外的所有窗口实例
	 */
	public final void finishAllNonCurrentActivities() {
		List list;
		synchronized (mActivitySet) {
			list = new ArrayList(mActivitySet);
		}
		// The current activity is dropped from the copy only, so it stays registered and is not
		// finished; when it is null, remove finds nothing.
		list.remove(mCurrentActivity);
		Activity activity;
		for (Iterator iterator = list.iterator(); iterator.hasNext(); 
				activity.finish()) {
			activity = (Activity) iterator.next();
			removeActivity(activity);
		}
	}

	/**
	 * 恢复窗口数据，默认不做任何处理
	 */
	public void restoreData(Activity activity) {

	}

	public String getBroadcastPermission() {
		return mBroadcastPermission;
	}

	/**
	 * Set on the first uncaught exception, so later ones from any thread show no second toast and
	 * start no second exit sequence.
	 */
	private boolean mShowUncaughtMessage = false;

	/**
	 * 显示未知错误信息
	 */
	private void showUncaughtMessage(final boolean uiThread, boolean isOutOfMemoryError) {
		if (mShowUncaughtMessage) {
			return;
		}
		mShowUncaughtMessage = true;
		String message = getUncaughtMessage();
		// Without a configured message the app exits at once, with no toast and no delay.
		if (message == null) {
			exit(uiThread ? FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD : null);
			return;
		}
		// For an OutOfMemoryError the dedicated message wins when one is supplied; otherwise the
		// generic one is kept.
		if (isOutOfMemoryError) {
			String outOfMemoryMessage = getOutOfMemoryMessage();
			message = outOfMemoryMessage == null ? message : outOfMemoryMessage;
		}
		final String finalMessage = message;
		// Timer thread: waits 2000 ms so the toast can be read, quits the toast thread's looper if
		// it has been set, then exits.
		new Thread() {

			@Override
			public void run() {
				try {
					Thread.sleep(WAIT_TIME_BEFORE_UNEXPECTED_QUIT);
				} catch (InterruptedException ex) {
				}
				if (mLooper != null) {
					try {
						mLooper.quit();
					} catch (Exception ex) {
					}
					mLooper = null;
				}
				exit(uiThread ? FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD : null);
			}

		}.start();
		// Toast thread: a Toast needs a Looper on the calling thread, so it prepares one, shows a
		// centred long toast and loops until the timer thread quits it.
		new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				mLooper = Looper.myLooper();
				Toast toast = Toast.makeText(getApplicationContext(), finalMessage, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Looper.loop();
			}

		}.start();
	}

	/**
	 * 异常信息
	 * 
	 * @return 异常信息
	 */
	protected String getUncaughtMessage() {
		return null;
	}

	/**
	 * 内存溢出时的提示信息
	 * 
	 * @return 内存溢出时的提示信息
	 */
	protected String getOutOfMemoryMessage() {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Phone devices register receivers under the phone permission; every other device type
		// uses the pad permission.
		if (getDeviceType() == DeviceType.Android_Phone) {
			mBroadcastPermission = Consts.PERMISSION_PHONE_BROADCAST;
		} else {
			mBroadcastPermission = Consts.PERMISSION_PAD_BROADCAST;
		}

		Logger.start(this, "Application.Logger");
		// If the handler itself throws, the error is logged and exit is still called, with the
		// main-thread flag when the failing thread is the UI thread.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					BaseApplication.this.uncaughtException(thread, ex);
				} catch (Exception e) {
					Logger.e(TAG, "Failed to execute 'uncaughtException'.", e);
					exit(thread == Looper.getMainLooper().getThread() ? FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD : null);
				}
			}

		});
		DataManager.getInstance().setDeviceToken(MobileUtil.getDeviceId(this));
		// The message service starts only when a subclass names one and a user id was persisted in
		// ServiceConfig.
		if (getMessageServiceClass() != null) {
			String userId = ServiceConfig.getInstance(this).getUserId();
			if (userId != null) {
				Intent intent = new Intent(this, getMessageServiceClass());
				startService(intent);
			}
		}
	}

	/**
	 * 处理未捕获的异常
	 * 
	 * @param thread
	 *            发生异常的线程
	 * @param ex
	 *            未捕获的异常
	 */
	final void uncaughtException(Thread thread, Throwable ex) {
		Logger.e(TAG, "Thread name is : " + thread.getName(), ex);
		showUncaughtMessage(thread == Looper.getMainLooper().getThread(), ex instanceof OutOfMemoryError);
	}

	protected void onBeforeExit(Object flag) {
	}

	/**
	 * 退出应用
	 */
	public final void exit(Object flag) {
		try {
			finishAllActivities();
		} catch (Exception ex) {
			Logger.e(TAG, "Failed to finish all activities.", ex);
		}
		try {
			onBeforeExit(flag);
		} catch (Exception ex) {
			Logger.e(TAG, "onBeforeExit error.", ex);
		}
		FileManager.getInstance(this).stopAllTask();
		// Becomes true when stopService reports the main service was running; process death is
		// then left to that service.
		boolean canNotKillProcess = false;
		Class t = getMessageServiceClass();
		if (t != null) {
			// The message service keeps running when ServiceConfig says to keep it.
			if (!ServiceConfig.getInstance(this).isKeepGcmService()) {
				stopService(new Intent(this, t));
			}
		}
		t = getMainServiceClass();
		if (t != null) {
			canNotKillProcess = stopService(new Intent(this, t));
		}
		// A main-thread crash always forces a direct kill, even when the main service was stopped.
		if (flag instanceof String) {
			String message = (String) flag;
			if (FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD.equalsIgnoreCase(message)) {
				canNotKillProcess = false;
			}
		}
		if (canNotKillProcess) {
			// 主服务停止时会自行结束进程
		} else {
			// 直接杀掉进程
			disposeDatabase();
			Logger.stop();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
}
