/*
 * Gives the app a SQLiteHelper whose creator and updater are taken from the application object,
 * which must be a BaseApplication or the cast throws ClassCastException. getInstance chooses the
 * write-ahead-logging constructor when SDK_INT reaches the threshold constant. dispose closes the
 * database and clears mSingleton, so a later getInstance builds a fresh helper.
 */
package com.lorrirex.common.sql;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.lorrirex.common.app.BaseApplication;

public class DatabaseHelper extends SQLiteHelper {
	private static volatile DatabaseHelper mSingleton = null;
	
	private DatabaseHelper(Context context) {
		// A null CursorFactory makes queries use the default cursor.
		super(context,
				null,
				((BaseApplication)context.getApplicationContext()).getSQLiteCreator(),
				((BaseApplication)context.getApplicationContext()).getSQLiteUpdater());
	}
	
	@TargetApi(MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING)
	private DatabaseHelper(Context context, boolean enableWriteAheadLogging) {
		super(context,
				null,
				((BaseApplication)context.getApplicationContext()).getSQLiteCreator(),
				((BaseApplication)context.getApplicationContext()).getSQLiteUpdater(),
				enableWriteAheadLogging);
	}
	
	public static synchronized DatabaseHelper getInstance(Context context) {
		if(mSingleton == null) {
			if(Build.VERSION.SDK_INT >= MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING) {
				return new DatabaseHelper(context, true);
			} else {
				mSingleton = new DatabaseHelper(context);
			}
		}
		return mSingleton;
	}
	
	@Override
	public synchronized void dispose() {
		super.dispose();
		mSingleton = null;
	}
}
