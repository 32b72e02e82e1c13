/*
 * Abstract source of a database's name, version and schema: SQLiteHelper reads getName and
 * getVersion when it is built and calls create from its onCreate.
 */
package com.lorrirex.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class SQLiteCreator {
	private Context mContext;
	
	protected SQLiteCreator() {}
	
	protected SQLiteCreator(Context context) {
		mContext = context;
	}
	
	public final void create(SQLiteDatabase db) {
		onCreate(db);
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public abstract void onCreate(SQLiteDatabase db);
	
	public abstract int getVersion();
	
	public abstract String getName();
}
