/*
 * Keeps a local copy of downloaded city records and answers bitmask queries on their attribute
 * column. saveAll upserts each incoming map by MAPPING_ID inside one transaction, then records the
 * save time in AppConfig under CITY_LAST_UPDATED_DATE. queryByAttribute returns the rows whose
 * CITY_ATTRIBUTE contains every bit of the requested mask, as maps keyed by column name and sorted
 * by city name. isEmpty and isTableEmpty both report whether any row exists.
 */
package com.eltario.dfnapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltario.dfnapp.util.AppConfig;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.sql.SQLiteHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

public final class CityDownloadHelper {
    /**
     * Kept so that AppConfig.getInstance can be called when the update time is saved.
     */
    private Context context;
    private final SQLiteHelper sqliteHelper;

    public CityDownloadHelper(Context context){
        this.context = context;
        this.sqliteHelper = ((BaseApplication) context.getApplicationContext()).getSQLiteHelper();
    }

    /**
     * Processes all maps in one transaction. An exception on any row rolls back every row and
     * skips the AppConfig write, because that write comes after the loop.
     */
    private long insertAll(ArrayList<HashMap<String, String>> cities){
        long id = -1;
        SQLiteDatabase db = this.sqliteHelper.getWritableDatabase();
        db.beginTransaction();
        try{
            for(HashMap<String, String> city : cities){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");
                ContentValues values = new ContentValues();
                values.put("MAPPING_ID", city.get("MAPPING_ID"));
                values.put("HEAD_LETTER", city.get("HEAD_LETTER"));
                values.put("PROVINCE_NAME", city.get("PROVINCE_NAME"));
                values.put("CITY_NAME", city.get("CITY_NAME"));
                values.put("AREA_CODE", city.get("AREA_CODE"));
                values.put("LAST_UPDATED_DATE", city.get("LAST_UPDATED_DATE"));
                values.put("CACHE_FLAG", city.get("CACHE_FLAG"));
                values.put("CITY_ATTRIBUTE", city.get("CITY_ATTRIBUTE"));
                values.put("BACKUP1", city.get("BACKUP1"));
                values.put("BACKUP2", city.get("BACKUP2"));
                
                // Inserts a new row when existsByMappingId finds no single match, and otherwise
                // updates in place. The update branch resets id, so the method returns an insert
                // id only if the last map was inserted, and -1 otherwise.
                if(!existsByMappingId(city.get("MAPPING_ID"))) {
                    id = db.insert("T_Table_city_download", null, values);
                } else {
                	SQLiteDatabase db2 = this.sqliteHelper.getReadableDatabase();
        	        // Overwrites every row with this MAPPING_ID with all ten columns from the map,
        	        // writing NULL for missing keys.
        	        db2.update("T_Table_city_download", values, "MAPPING_ID = ? ", new String[]{city.get("MAPPING_ID")} );
        	        id = -1;
                }
            }
            // Reached only after every row went through, and also when the list was empty, so the
            // stored time changes even if no city was saved.
            AppConfig appconfig = AppConfig.getInstance(context);
            Properties pro = new Properties();
            pro.setProperty("CITY_LAST_UPDATED_DATE", StringUtils.formatDateTime(new Date()));
            appconfig.saveProperties(pro);
            
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
        }
        
        return id;
    }

    public long saveAll(ArrayList<HashMap<String, String>> cities){
        return insertAll(cities);
    }

    public ArrayList<HashMap<String, String>> queryByAttribute(int attribute){
        ArrayList<HashMap<String, String>> cities = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.sqliteHelper.getReadableDatabase();
        String[] columns = {"ID", "MAPPING_ID", "HEAD_LETTER", "PROVINCE_NAME", "CITY_NAME", "AREA_CODE", "LAST_UPDATED_DATE", "CACHE_FLAG", "CITY_ATTRIBUTE", "BACKUP1", "BACKUP2"};
        // Bitwise AND test: a row matches when it holds every bit set in attribute. With attribute
        // 3, a row valued 7 matches (7 & 3 = 3) and a row valued 5 does not (5 & 3 = 1). Attribute
        // 0 matches every row. The int is concatenated into the SQL rather than bound as an
        // argument.
        String conditions = "(CITY_ATTRIBUTE & " + attribute + ")= " + attribute;

        Cursor cursor = null;
        try{
            cursor = db.query("T_Table_city_download", columns, conditions, null, null, null, "CITY_NAME");
            // Map keys follow the indexes of the columns array, and ID at index 0 is left out of
            // the map.
            while(cursor != null && cursor.moveToNext()){
                HashMap<String, String> city = new HashMap<String, String>();
                city.put("MAPPING_ID", cursor.getString(1));
                city.put("HEAD_LETTER", cursor.getString(2));
                city.put("PROVINCE_NAME", cursor.getString(3));
                city.put("CITY_NAME", cursor.getString(4));
                city.put("AREA_CODE", cursor.getString(5));
                city.put("LAST_UPDATED_DATE", cursor.getString(6));
                city.put("CACHE_FLAG", cursor.getString(7));
                city.put("CITY_ATTRIBUTE", cursor.getString(8));
                city.put("BACKUP1", cursor.getString(9));
                city.put("BACKUP2", cursor.getString(10));
                cities.add(city);
            }
        }finally {
            if(cursor != null)
            cursor.close();
        }

        return cities;
    }
    
    /**
     * Returns true only for exactly one matching row. If duplicates already exist it returns
     * false, and insertAll then adds another row.
     */
    private boolean existsByMappingId(String cityMappingId) {
        SQLiteDatabase db = this.sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            String[] columns = {"ID", "PROVINCE_NAME", "CITY_NAME"};
            cursor = db.query("T_Table_city_download", columns, "MAPPING_ID=? ", new String[]{cityMappingId}, null, null, null);
            if(cursor != null){
                if(cursor.getCount() == 1){
                    if (cursor.moveToFirst()){
                        return true;
                    }
                }
            }
        }finally {
            if(cursor != null)
            cursor.close();
        }
        return false;
    }
    
    /**
     * Reads all rows but only checks whether a first one exists.
     */
    public boolean isEmpty(){
        SQLiteDatabase db = this.sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            String[] columns = {"ID", "CITY_NAME"};
            cursor = db.query("T_Table_city_download", columns, null, null, null, null, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    return false;
                }
            }
        }finally {
            if(cursor != null)
            cursor.close();
        }
        return true;
    }
    
    /**
     * Performs the same test as isEmpty, using an always-true selection and moveToNext. On a fresh
     * cursor, moveToNext also lands on the first row.
     */
    public boolean isTableEmpty(){
        SQLiteDatabase db = this.sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            String[] columns = {"ID", "CITY_NAME"};
            cursor = db.query("T_Table_city_download", columns, " 1 = 1 ", null, null, null, null);
            if(cursor != null){
                if(cursor.moveToNext()){
                    return false;
                }
            }
        }finally {
            if(cursor != null)
            cursor.close();
        }
        return true;
    }
    
    /**
     * Exceptions from closing are logged under this class's tag and swallowed.
     */
    public void close(){
        try{
            this.sqliteHelper.close();
        }catch(Exception ex){
            Logger.e("CityDownloadHelper", "", ex);
        }
    }
}
