/*
 * Second link of the upgrade chain. It receives a V1 updater at construction and rebuilds the
 * three download tables when moving to version 2.
 */
package com.eltario.dfnapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrirex.common.sql.SQLiteUpdater;

/**
 * 数据库版本升级器V2
 * 
 */
public final class DatabaseUpdaterV2 extends SQLiteUpdater {
    public static final int VER = 2;

    public DatabaseUpdaterV2(Context context) {
        // Passes a V1 updater to the base class in place of the context.
        super(new DatabaseUpdaterV1(context));
    }

    @Override
    public int getVersion() {
        return VER;
    }

    @Override
    public int onUpgrade(SQLiteDatabase db, int from, int to) {
        // Drops the tables before creating them because the CREATE statements have no IF NOT
        // EXISTS. Cached download rows are lost, while the file transfer and cipher key tables
        // stay as they are. The from and to arguments are not read.
        db.execSQL("DROP TABLE IF EXISTS [T_Table_fours_download]");
        db.execSQL("DROP TABLE IF EXISTS [T_Table_city_download]");
        db.execSQL("DROP TABLE IF EXISTS [T_Table_carrentaldata_download]");
        db.execSQL(DfnappDatabaseCreator.SQL_CREATE_TABLE_FOURS_DOWNLOAD);
        db.execSQL(DfnappDatabaseCreator.SQL_CREATE_TABLE_CITY_DOWNLOAD);
        db.execSQL(DfnappDatabaseCreator.SQL_CREATE_TABLE_CARRENTALDATA_DOWNLOAD);
        return getVersion();
    }
}
