/*
 * Upgrades or downgrades a database schema through a chain of updaters, each reporting the version
 * it produces via getVersion and linked to the updater for the previous version. update runs the
 * earlier links first, then its own onUpgrade; downgrade runs its own step first, then the earlier
 * links.
 */
package com.lorrirex.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public abstract class SQLiteUpdater {
	private Context mContext;
	/**
	 * Link to the updater one step back in the chain; null ends the chain.
	 */
	private SQLiteUpdater mPrevUpdater = null;
	
	protected SQLiteUpdater(Context context) {
		mContext = context;
	}
	
	protected SQLiteUpdater(SQLiteUpdater updater) {
		mPrevUpdater = updater;
	}
	
	public int downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < newVersion) {
			throw new IllegalArgumentException("'oldVersion' is less than 'newVersion'.");
		}
		if(oldVersion == newVersion) {
			return oldVersion;
		}
		int tmp = onDowngrade(db, oldVersion, newVersion);
		// The previous link runs only while its version is below the version reached, so the chain
		// stops once the target range is covered.
		if(mPrevUpdater != null && mPrevUpdater.getVersion() < tmp) {
			tmp = mPrevUpdater.downgrade(db, tmp, newVersion);
		}
		return tmp;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public abstract int getVersion();
	
	/**
	 * Throws by default, so a downgrade succeeds only if each updater it reaches overrides this.
	 */
	public int onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
	}
	
	public abstract int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
	public void setPrevUpdater(SQLiteUpdater updater) {
		mPrevUpdater = updater;
	}
	
	public int update(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion > newVersion) {
			throw new IllegalArgumentException("'oldVersion' is greater than 'newVersion'.");
		}
		if(oldVersion == newVersion) {
			return newVersion;
		}
		int tmp = oldVersion;
		// Example: with A (version 2) before B (version 3), B.update(db, 1, 3) first calls
		// A.update, which runs A.onUpgrade(db, 1, 3). If that returns 2, B.onUpgrade(db, 2, 3)
		// runs next. Every step receives the final target version, 3.
		if(mPrevUpdater != null && mPrevUpdater.getVersion() > oldVersion) {
			tmp = mPrevUpdater.update(db, oldVersion, newVersion);
		}
		return onUpgrade(db, tmp, newVersion);
	}
}
