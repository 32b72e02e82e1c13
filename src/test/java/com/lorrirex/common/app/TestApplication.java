/*
 * Supplies the application object the library's Robolectric tests run under: a phone device type,
 * a fixed name, the platform's default icon, and a database whose creator builds only the
 * file-transfer table at version 1, with no updater.
 */
package com.lorrirex.common.app;

import android.database.sqlite.SQLiteDatabase;

import com.lorrirex.common.enums.DeviceType;
import com.lorrirex.common.file.FileTransferDbHelper;
import com.lorrirex.common.sql.SQLiteCreator;
import com.lorrirex.common.sql.SQLiteUpdater;

/**
 * 库测试用的应用：数据库只有文件传输表
 */
public class TestApplication extends BaseApplication {

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.Android_Phone;
	}

	@Override
	public String getName() {
		return "libtest";
	}

	@Override
	public int getIcon() {
		return android.R.drawable.sym_def_app_icon;
	}

	@Override
	public SQLiteCreator getSQLiteCreator() {
		return new SQLiteCreator(this) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(FileTransferDbHelper.SQL_CREATE_SCRIPT);
			}

			@Override
			public int getVersion() {
				// With version 1 and the null updater below, the schema of libtest.db comes only
				// from onCreate.
				return 1;
			}

			@Override
			public String getName() {
				return "libtest.db";
			}
		};
	}

	@Override
	public SQLiteUpdater getSQLiteUpdater() {
		return null;
	}
}
