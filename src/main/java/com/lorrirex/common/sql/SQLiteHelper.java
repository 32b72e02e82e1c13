/*
 * An SQLiteOpenHelper whose file name and schema version come from an SQLiteCreator. Creation is
 * delegated to that creator, and version changes go to an optional SQLiteUpdater. The constructors
 * taking enableWriteAheadLogging apply it only when SDK_INT reaches
 * MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING. close() forwards to the platform close under
 * that same condition, while dispose() closes unconditionally, so owners that need the database
 * shut should call dispose().
 */
package com.lorrirex.common.sql;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class SQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Compared with Build.VERSION.SDK_INT wherever the helper decides whether to enable
	 * write-ahead logging or to honour close().
	 */
	public static final int MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING = Integer.MAX_VALUE;
	
	private final SQLiteCreator mCreator;
	private final SQLiteUpdater mUpdater;
	
	@TargetApi(11)
	public SQLiteHelper(Context context,
			SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler,
			SQLiteCreator creator,
			SQLiteUpdater updater) {
		// The application context is passed instead of the caller's, so the helper does not keep a
		// shorter-lived context alive.
		super(context.getApplicationContext(), creator.getName(), factory, creator.getVersion(), errorHandler);
		mCreator = creator;
		mUpdater = updater;
	}
	
	@TargetApi(MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING)
	public SQLiteHelper(Context context,
			SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler,
			SQLiteCreator creator,
			SQLiteUpdater updater,
			boolean enableWriteAheadLogging) {
		super(context.getApplicationContext(), creator.getName(), factory, creator.getVersion(), errorHandler);
		if(Build.VERSION.SDK_INT >= MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING) {
			setWriteAheadLoggingEnabled(enableWriteAheadLogging);
		}
		mCreator = creator;
		mUpdater = updater;
	}
	
	public SQLiteHelper(Context context,
			SQLiteDatabase.CursorFactory factory,
			SQLiteCreator creator,
			SQLiteUpdater updater) {
		super(context.getApplicationContext(), creator.getName(), factory, creator.getVersion());
		mCreator = creator;
		mUpdater = updater;
	}
	
	@TargetApi(MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING)
	public SQLiteHelper(Context context,
			SQLiteDatabase.CursorFactory factory,
			SQLiteCreator creator,
			SQLiteUpdater updater,
			boolean enableWriteAheadLogging) {
		super(context.getApplicationContext(), creator.getName(), factory, creator.getVersion());
		if(Build.VERSION.SDK_INT >= MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING) {
			setWriteAheadLoggingEnabled(enableWriteAheadLogging);
		}
		mCreator = creator;
		mUpdater = updater;
	}
	
	@Override
	public synchronized void close() {
		if(Build.VERSION.SDK_INT >= MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING) {
			super.close();
		}
	}
	
	public synchronized void dispose() {
		super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		mCreator.create(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With no updater, a downgrade is accepted silently instead of raising the platform's
		// default error.
		if(mUpdater != null) {
			mUpdater.downgrade(db, oldVersion, newVersion);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(mUpdater != null) {
			mUpdater.update(db, oldVersion, newVersion);
		}
	}
	
}
