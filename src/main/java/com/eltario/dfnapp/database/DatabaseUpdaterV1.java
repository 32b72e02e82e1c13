/*
 * Base of the schema upgrade chain; it reports version 1.
 */
package com.eltario.dfnapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrirex.common.sql.SQLiteUpdater;

/**
 * 数据库版本升级器V1
 */
public final class DatabaseUpdaterV1 extends SQLiteUpdater {
    public static final int VER = 1;

    public DatabaseUpdaterV1(Context context) {
        super(context);
    }

    @Override
    public int getVersion() {
        return VER;
    }

    /**
     * Makes no schema change and just reports version 1 as reached.
     */
    @Override
    public int onUpgrade(SQLiteDatabase db, int from, int to) {
        return getVersion();
    }
}
