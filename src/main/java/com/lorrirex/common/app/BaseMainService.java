package com.lorrirex.common.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorrirex.common.log.Logger;

/**
 * Base Service whose destruction ends the whole process: onDestroy runs the before and after hooks
 * around super.onDestroy, then disposes the database, stops the logger and kills the process.
 */
public abstract class BaseMainService extends Service {
	
	public BaseMainService() {
	}
	
	public void onBeforeDestroy() {}

	public void onAfterDestory() {}
	
	@Override
	public final void onDestroy() {
		onBeforeDestroy();
		super.onDestroy();
		onAfterDestory();
		((BaseApplication) getApplication()).disposeDatabase();
		Logger.stop();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Receivers registered here accept broadcasts only from senders holding the application's
		// device-specific broadcast permission.
		return super.registerReceiver(receiver, filter, ((BaseApplication) getApplication()).getBroadcastPermission(), null);
	}
	
}
