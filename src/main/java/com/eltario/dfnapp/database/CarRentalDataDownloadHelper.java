/*
 * Caches downloaded car-rental lookup records in one SQLite table and reads them back as ItemInfo
 * lists filtered by type. Callers pass replaceAll a list of maps keyed by column name. It empties
 * the table and then inserts every map. queryByType later returns the rows sorted by NAME, with a
 * fixed entry first. The SQLiteHelper comes from the application object, so close() acts on that
 * helper rather than on one created here.
 */
package com.eltario.dfnapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltario.dfnapp.model.ItemInfo;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.sql.SQLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class CarRentalDataDownloadHelper {
    @SuppressWarnings("unused")
    private Context context;

    private final SQLiteHelper sqliteHelper;

    public CarRentalDataDownloadHelper(Context context){
        this.context = context;
        // The cast throws ClassCastException unless the application context is a BaseApplication.
        this.sqliteHelper = ((BaseApplication) context.getApplicationContext()).getSQLiteHelper();
    }

    /**
     * Inserts every map inside one transaction, so if an exception escapes the loop, none of the
     * rows commit. A key missing from a map comes back null from get and is stored as NULL.
     * Returns the row id of the last insert, which is -1 for an empty list or when that last
     * insert failed.
     */
    private long insertAll(ArrayList<HashMap<String, String>> carrentaldatas){
        long id = -1;

        SQLiteDatabase db = this.sqliteHelper.getWritableDatabase();
        db.beginTransaction();
        try{
            for(HashMap<String, String> carrentaldata : carrentaldatas){
                ContentValues values = new ContentValues();
                values.put("CODE", carrentaldata.get("CODE"));
                values.put("NAME", carrentaldata.get("NAME"));
                values.put("PARENTCODE", carrentaldata.get("PARENTCODE"));
                values.put("REMARK", carrentaldata.get("REMARK"));
                values.put("TYPE", carrentaldata.get("TYPE"));
                id = db.insert("T_Table_carrentaldata_download", null, values);
            }
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
        }

        return id;
    }

    /**
     * Deletes every row inside one transaction; the returned value stays -1 whatever happens.
     */
    private long clearAll(){
        long id = -1;

        SQLiteDatabase db = this.sqliteHelper.getWritableDatabase();
        db.beginTransaction();
        try{
            db.delete("T_Table_carrentaldata_download", null, null);
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
        }

        return id;
    }

    /**
     * Clearing and inserting commit in separate transactions. A reader in between sees an empty
     * table, and an exception during the insert leaves the table empty.
     */
    public void replaceAll(ArrayList<HashMap<String, String>> carrentaldatas){
        clearAll();
        insertAll(carrentaldatas);
    }

    public ArrayList<ItemInfo> queryByType(String type){
        ArrayList<ItemInfo> carrentaldatas = new ArrayList<ItemInfo>();

        SQLiteDatabase db = this.sqliteHelper.getReadableDatabase();
        String[] columns = {"ID", "CODE", "NAME", "PARENTCODE", "REMARK", "TYPE", "ATTR1"};
        String conditions = "";
        ArrayList<String> values = new ArrayList<String>();

        if(!StringUtils.isBlank(null)){
            conditions += " AND NAME LIKE ? ";
            values.add(null + "%");
        }
        // Each clause is added with a leading " AND ", and its argument is queued in the same
        // order as its placeholder.
        if(!StringUtils.isBlank(type)){
            conditions += " AND TYPE = ? ";
            values.add(type);
        }
        // substring(4) drops the first " AND", which is four characters. For type "A", the text "
        // AND TYPE = ? " becomes " TYPE = ? ". With no clause at all, the selection is null and
        // every row is returned.
        if(!conditions.equals("")){
            conditions = conditions.substring(4);
        }else{
            conditions = null;
        }

        Cursor cursor = db.query("T_Table_carrentaldata_download", columns, conditions, values.size() > 0 ? values.toArray(new String[values.size()]) : null, null, null, "NAME");
        // The fixed leading item is added before any row is read, so the list always holds at
        // least one entry, even when nothing matches.
        carrentaldatas.add(new ItemInfo("", "全部", "", "", "", ""));
        while(cursor != null && cursor.moveToNext()){
            ItemInfo c = new ItemInfo();
            c.setId(cursor.getString(1));
            c.setName(cursor.getString(2));
            c.setType(cursor.getString(3));
            c.setCode(cursor.getString(4));
            c.setRemark(cursor.getString(5));
            c.setStatus(cursor.getString(6));
            carrentaldatas.add(c);
        }
        return carrentaldatas;
    }

    /**
     * Failures while closing are logged and swallowed, so callers never see them.
     */
    public void close(){
        try{
            this.sqliteHelper.close();
        }catch(Exception ex){
            Logger.e("CarRentakDatasDownloadHelper", "", ex);
        }
    }
}
