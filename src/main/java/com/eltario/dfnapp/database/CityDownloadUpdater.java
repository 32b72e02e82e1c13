/*
 * Upgrade step that rebuilds the city download table: onUpgrade drops it, recreates it empty with
 * its current columns and reports version 3. The constructor hands a DatabaseUpdaterV2 to the
 * SQLiteUpdater base.
 */
package com.eltario.dfnapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrirex.common.sql.SQLiteUpdater;

public final class CityDownloadUpdater extends SQLiteUpdater {

	public CityDownloadUpdater(Context context) {
		super(new DatabaseUpdaterV2(context));
	}

	@Override
	public final int getVersion() {
		return 3;
	}

	@Override
	public final int onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Every existing city row is lost here, and IF EXISTS lets the rebuild run even when the
		// table is absent.
		db.execSQL("DROP TABLE IF EXISTS [T_Table_city_download]");
		db.execSQL("CREATE TABLE [T_Table_city_download] ("
				+ "[ID] INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ",[MAPPING_ID] VARCHAR(50),[HEAD_LETTER] VARCHAR(10),[PROVINCE_NAME] VARCHAR(50),[CITY_NAME] VARCHAR(50),[AREA_CODE] VARCHAR(50),[LAST_UPDATED_DATE] TIMESTAMP,[CACHE_FLAG] VARCHAR(10)"
				+ ",[CITY_ATTRIBUTE] INTEGER," + "[BACKUP1] VARCHAR(50),[BACKUP2] VARCHAR(50)" + " )");
		return getVersion();
	}

}
