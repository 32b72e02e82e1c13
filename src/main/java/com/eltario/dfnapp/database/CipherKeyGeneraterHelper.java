/*
 * Stores one generated cipher key per cipher type in an SQLite table and looks keys up by type.
 * insertDefaultKeys generates keys for AES, DES, DESede and None and writes them in a single
 * transaction. insertKey skips any type that exists() already finds, so a repeated call keeps the
 * keys stored first. queryKey reads a key back by the same type value and name pair.
 */
package com.eltario.dfnapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltario.dfnapp.entity.CipherKey;
import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.cipher.KeyGeneratorUtil;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.sql.SQLiteHelper;
import com.lorrirex.common.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CipherKeyGeneraterHelper {
    private final SQLiteHelper sqliteHelper;

    public CipherKeyGeneraterHelper(Context context){
        this.sqliteHelper = ((BaseApplication) context.getApplicationContext()).getSQLiteHelper();
    }

    /**
     * Builds the row with the creation time formatted through the given pattern. It inserts the
     * row only when exists() finds no single matching row. Returns the new row id, or -1 when the
     * insert is skipped or fails.
     */
    private long insertKey(SQLiteDatabase db, CipherKey cipherKey, SimpleDateFormat sdf) {
        long id = -1;
        ContentValues values = new ContentValues();
        values.put("Key_Type_Value", cipherKey.getTypeValue());
        values.put("Key_Type_Name", cipherKey.getTypeName());
        values.put("Key", cipherKey.getKey());
        values.put("Key_Create_Time", DateUtil.formatDate(cipherKey.getCreateTime(), sdf));

        if (!exists(cipherKey.getTypeValue(), cipherKey.getTypeName())) {
            id = db.insert("T_Table_cipher_key_generater", null, values);
        }
        return id;
    }

    /**
     * Returns true only when exactly one row matches both the type value and the name. Zero rows
     * and several duplicate rows both give false, so with duplicates present insertKey adds yet
     * another row. The byte is bound as its decimal string to compare against the INTEGER column.
     */
    private boolean exists(byte typeValue, String typeName) {
        SQLiteDatabase db = this.sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = { "ID", "Key_Type_Value", "Key_Type_Name", "Key", "Key_Create_Time" };
            cursor = db.query("T_Table_cipher_key_generater", columns, "Key_Type_Value=? AND Key_Type_Name=?",
                    new String[] { String.valueOf(typeValue), typeName }, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    if (cursor.moveToFirst()) {
                        return true;
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Keys for all four types are generated on every call, including types that are then skipped
     * because they already exist. The result is that of the last insert, the None key. A caller
     * therefore sees -1 whenever that row was already present, even if other rows were just added.
     */
    public long insertDefaultKeys() {
        long id = -1;
        SQLiteDatabase db = this.sqliteHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            CipherKey aesCipherKey = new CipherKey(CipherType.AES.value(), CipherType.AES.getName(),
                    KeyGeneratorUtil.generateBase64Key(CipherType.AES), new Date());
            CipherKey desCipherKey = new CipherKey(CipherType.DES.value(), CipherType.DES.getName(),
                    KeyGeneratorUtil.generateBase64Key(CipherType.DES), new Date());
            CipherKey desedeCipherKey = new CipherKey(CipherType.DESede.value(), CipherType.DESede.getName(),
                    KeyGeneratorUtil.generateBase64Key(CipherType.DESede), new Date());
            CipherKey noneCipherKey = new CipherKey(CipherType.None.value(), CipherType.None.getName(),
                    KeyGeneratorUtil.generateBase64Key(CipherType.None), new Date());
            // Each insert gets a fresh SimpleDateFormat, so the stored creation times carry
            // milliseconds.
            insertKey(db, aesCipherKey, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
            insertKey(db, desCipherKey, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
            insertKey(db, desedeCipherKey, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
            id = insertKey(db, noneCipherKey, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Returns the stored key text only when exactly one row matches the pair; no match, or
     * duplicate rows, yield an empty string. The finally block closes the cursor even on the early
     * return.
     */
    public String queryKey(byte typeValue, String typeName){
        SQLiteDatabase db = this.sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = { "Key" };
            cursor = db.query("T_Table_cipher_key_generater", columns, "Key_Type_Value=? AND Key_Type_Name=?",
                    new String[] { String.valueOf(typeValue), typeName }, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "";
    }

    /**
     * Any exception from closing is logged and not rethrown.
     */
    public void close() {
        try {
            this.sqliteHelper.close();
        } catch (Exception ex) {
            Logger.e("CipherKeyGeneraterHelper", "", ex);
        }
    }
}
