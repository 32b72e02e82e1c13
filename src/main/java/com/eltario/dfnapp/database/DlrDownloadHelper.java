/*
 * Keeps downloaded dealer records in the T_Table_fours_download table and reads them back.
 * saveDealers writes a batch of maps in one transaction and calls exists to pick an update or an
 * insert for each dealer code. queryDealers returns cached rows as maps with the same keys,
 * filtered by province, city, short name and brand. isEmpty and isEmptyTable report whether any
 * row exists. Every call goes through the one SQLiteHelper taken from the application, and close
 * closes that helper.
 */
package com.eltario.dfnapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.sql.SQLiteHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 经销商DAO类
 * 
 */
public final class DlrDownloadHelper
{
    /**
     * Obtained once in the constructor; every method opens its database through it, and close()
     * closes it.
     */
    private final SQLiteHelper sqliteHelper;

    public DlrDownloadHelper(Context context)
    {
        // The application object must be a BaseApplication, or this cast throws ClassCastException
        // at construction.
        sqliteHelper = ((BaseApplication)context.getApplicationContext())
            .getSQLiteHelper();
    }

    /**
     * Each map in the list is matched to a row by its DLR_CODE. If exists() finds one row, that
     * row is updated with every listed column; otherwise a new row is inserted. Every element must
     * be a HashMap whose values are Strings or null, or a ClassCastException ends the transaction
     * without success and nothing from the batch is kept. A key missing from a map is written as
     * NULL, so an update also blanks that column.
     */
    @SuppressWarnings("unchecked")
    public final long saveDealers(ArrayList arrayList)
    {
        // Only the outcome of the last map survives: a row count from update, a row id from insert
        // (-1 if that insert failed), or -1 when the list is empty. Example: the batch [new code,
        // existing code] returns 1 when the final update matches one row.
        long insertid = -1;
        SQLiteDatabase db = this.sqliteHelper.getWritableDatabase();
        // One transaction covers the whole batch: the rows are committed together, and a thrown
        // exception discards every row written before it.
        db.beginTransaction();
        try
        {
            for (HashMap mapData : (ArrayList<HashMap>)arrayList)
            {
                // exists() is true only for exactly one matching row. If a code already appears
                // twice, the map goes to the insert branch and adds a third row.
                if (exists((String)mapData.get("DLR_CODE")))
                {
                    SQLiteDatabase readabledb = sqliteHelper
                        .getReadableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("DLR_ID", (String)mapData.get("DLR_ID"));
                    values.put("DLR_CODE", (String)mapData.get("DLR_CODE"));
                    values.put("DLR_SHORT_NAME", (String)mapData
                        .get("DLR_SHORT_NAME"));
                    values.put("DLR_FULL_NAME", (String)mapData
                        .get("DLR_FULL_NAME"));
                    values.put("DLR_TYPE", (String)mapData.get("DLR_TYPE"));
                    values.put("PARENT_DLR_CODE", (String)mapData
                        .get("PARENT_DLR_CODE"));
                    values.put("PROVINCE", (String)mapData.get("PROVINCE"));
                    values.put("CITY", (String)mapData.get("CITY"));
                    values
                        .put("COUNTY_CODE", (String)mapData.get("COUNTY_CODE"));
                    values.put("CONTACT_ADDR", (String)mapData
                        .get("CONTACT_ADDR"));
                    values.put("ZIP", (String)mapData.get("ZIP"));
                    values.put("EMAIL", (String)mapData.get("EMAIL"));
                    values.put("SMALL_AREA_CODE", (String)mapData
                        .get("SMALL_AREA_CODE"));
                    values.put("BIG_AREA_CODE", (String)mapData
                        .get("BIG_AREA_CODE"));
                    values
                        .put("PROVINCE_ID", (String)mapData.get("PROVINCE_ID"));
                    values.put("CITY_ID", (String)mapData.get("CITY_ID"));
                    values.put("COUNTY_ID", (String)mapData.get("COUNTY_ID"));
                    values.put("CAR_BRAND_CODE", (String)mapData
                        .get("CAR_BRAND_CODE"));
                    values.put("ORG_ID", (String)mapData.get("ORG_ID"));
                    values.put("SHOW_ORDER", (String)mapData.get("SHOW_ORDER"));
                    values.put("SALE_HOT_LINE", (String)mapData
                        .get("SALE_HOT_LINE"));
                    values.put("SE_HOT_LINE", (String)mapData
                        .get("SE_HOT_LINE"));
                    values.put("LONGITUDE", (String)mapData.get("LONGITUDE"));
                    values.put("LATITUDE", (String)mapData.get("LATITUDE"));
                    values.put("WECHAT", (String)mapData.get("WECHAT"));
                    values.put("IS_SECURITY", (String)mapData.get("IS_SECURITY"));
                    values.put("DLR_LEVEL", (String)mapData.get("DLR_LEVEL"));
                    values.put("IS_ENABLE", (String)mapData.get("IS_ENABLE"));
                    values.put("CREATOR", (String)mapData.get("CREATOR"));
                    values.put("CREATED_DATE", (String)mapData
                        .get("CREATED_DATE"));
                    values.put("MODIFIER", (String)mapData.get("MODIFIER"));
                    values.put("LAST_UPDATED_DATE", (String)mapData
                        .get("LAST_UPDATED_DATE"));
                    values.put("SDP_USER_ID", (String)mapData
                        .get("SDP_USER_ID"));
                    values.put("IS_E", (String)mapData.get("IS_E"));
                    values.put("ORGID", (String)mapData.get("ORGID"));
                    values.put("QUICK_ADJUSTMENTS", (String)mapData
                        .get("QUICK_ADJUSTMENTS"));
                    values.put("REK1", (String)mapData.get("REK1"));
                    values.put("REK2", (String)mapData.get("REK2"));
                    values.put("DLR_SORT", (String)mapData.get("DLR_SORT"));
                    values.put("HELP_HOT_LINE", (String)mapData
                        .get("HELP_HOT_LINE"));
                    values.put("REPAIR_MOBILE", (String)mapData
                        .get("REPAIR_MOBILE"));
                    values
                        .put("CARE_MOBILE", (String)mapData.get("CARE_MOBILE"));
                    values.put("AGENT_MOBILE", (String)mapData
                        .get("AGENT_MOBILE"));
                    values.put("USED_CAR_MOBILE", (String)mapData
                        .get("USED_CAR_MOBILE"));
                    values.put("STATUS_DP", (String)mapData.get("STATUS_DP"));
                    values.put("CACHE_FLAG", (String)mapData.get("CACHE_FLAG"));
                    // The WHERE clause reaches every row with this code. ID is not in values, so
                    // the row keeps its key.
                    insertid = readabledb.update("T_Table_fours_download",
                        values, "DLR_CODE = ? ", new String[]
                        { (String)mapData.get("DLR_CODE") });
                }
                else
                {
                    SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSSSSS");
                    ContentValues values = new ContentValues();
                    values.put("DLR_ID", (String)mapData.get("DLR_ID"));
                    values.put("DLR_CODE", (String)mapData.get("DLR_CODE"));
                    values.put("DLR_SHORT_NAME", (String)mapData
                        .get("DLR_SHORT_NAME"));
                    values.put("DLR_FULL_NAME", (String)mapData
                        .get("DLR_FULL_NAME"));
                    values.put("DLR_TYPE", (String)mapData.get("DLR_TYPE"));
                    values.put("PARENT_DLR_CODE", (String)mapData
                        .get("PARENT_DLR_CODE"));
                    values.put("PROVINCE", (String)mapData.get("PROVINCE"));
                    values.put("CITY", (String)mapData.get("CITY"));
                    values
                        .put("COUNTY_CODE", (String)mapData.get("COUNTY_CODE"));
                    values.put("CONTACT_ADDR", (String)mapData
                        .get("CONTACT_ADDR"));
                    values.put("ZIP", (String)mapData.get("ZIP"));
                    values.put("EMAIL", (String)mapData.get("EMAIL"));
                    values.put("SMALL_AREA_CODE", (String)mapData
                        .get("SMALL_AREA_CODE"));
                    values.put("BIG_AREA_CODE", (String)mapData
                        .get("BIG_AREA_CODE"));
                    values
                        .put("PROVINCE_ID", (String)mapData.get("PROVINCE_ID"));
                    values.put("CITY_ID", (String)mapData.get("CITY_ID"));
                    values.put("COUNTY_ID", (String)mapData.get("COUNTY_ID"));
                    values.put("CAR_BRAND_CODE", (String)mapData
                        .get("CAR_BRAND_CODE"));
                    values.put("ORG_ID", (String)mapData.get("ORG_ID"));
                    values.put("SHOW_ORDER", (String)mapData.get("SHOW_ORDER"));
                    values.put("SALE_HOT_LINE", (String)mapData
                        .get("SALE_HOT_LINE"));
                    values.put("SE_HOT_LINE", (String)mapData
                        .get("SE_HOT_LINE"));
                    values.put("LONGITUDE", (String)mapData.get("LONGITUDE"));
                    values.put("LATITUDE", (String)mapData.get("LATITUDE"));
                    values.put("WECHAT", (String)mapData.get("WECHAT"));
                    values.put("IS_SECURITY", (String)mapData.get("IS_SECURITY"));
                    values.put("DLR_LEVEL", (String)mapData.get("DLR_LEVEL"));
                    values.put("IS_ENABLE", (String)mapData.get("IS_ENABLE"));
                    values.put("CREATOR", (String)mapData.get("CREATOR"));
                    values.put("CREATED_DATE", (String)mapData
                        .get("CREATED_DATE"));
                    values.put("MODIFIER", (String)mapData.get("MODIFIER"));
                    values.put("LAST_UPDATED_DATE", (String)mapData
                        .get("LAST_UPDATED_DATE"));
                    values.put("SDP_USER_ID", (String)mapData
                        .get("SDP_USER_ID"));
                    values.put("IS_E", (String)mapData.get("IS_E"));
                    values.put("ORGID", (String)mapData.get("ORGID"));
                    values.put("QUICK_ADJUSTMENTS", (String)mapData
                        .get("QUICK_ADJUSTMENTS"));
                    values.put("REK1", (String)mapData.get("REK1"));
                    values.put("REK2", (String)mapData.get("REK2"));
                    values.put("DLR_SORT", (String)mapData.get("DLR_SORT"));
                    values.put("HELP_HOT_LINE", (String)mapData
                        .get("HELP_HOT_LINE"));
                    values.put("REPAIR_MOBILE", (String)mapData
                        .get("REPAIR_MOBILE"));
                    values
                        .put("CARE_MOBILE", (String)mapData.get("CARE_MOBILE"));
                    values.put("AGENT_MOBILE", (String)mapData
                        .get("AGENT_MOBILE"));
                    values.put("USED_CAR_MOBILE", (String)mapData
                        .get("USED_CAR_MOBILE"));
                    values.put("STATUS_DP", (String)mapData.get("STATUS_DP"));
                    values.put("CACHE_FLAG", (String)mapData.get("CACHE_FLAG"));
                    // ID is not set here. A failed insert returns -1 rather than throwing, so the
                    // loop goes on to the next map.
                    insertid = db
                        .insert("T_Table_fours_download", null, values);
                }
            }
            // Reached only when every map was processed without an exception; without this call,
            // endTransaction would discard the batch.
            db.setTransactionSuccessful();
        }
        finally
        {
            // Runs even when an exception escapes, and commits only if the transaction was marked
            // successful above.
            db.endTransaction();
        }
        return insertid;
    }

    /**
     * 根据条件，按字符模糊匹配经销商信息
     * 
     * @param province
     *            省份
     * @param city
     *            城市
     * @param dlrshortname
     *            经销商简称
     * @param carbrandcode
     *            品牌
     * @return ArrayList 返回满足条件的经销商信息，按经销商简称升序排列
     */
    @SuppressWarnings("unchecked")
    public final ArrayList queryDealers(String province, String city,
        String dlrshortname, String carbrandcode)
    {
        // When nothing matches, the returned list is empty, never null.
        ArrayList array = new ArrayList();
        SQLiteDatabase db = this.sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            // This order fixes the cursor indexes below. Index 0 is ID, which is fetched but not
            // copied into the maps, and indexes 1 to 46 must stay aligned with the map.put calls.
            // Adding or moving a column needs both lists changed.
            String[] columns = new String[]
            { "ID", "DLR_ID", "DLR_CODE", "DLR_SHORT_NAME", "DLR_FULL_NAME",
                "DLR_TYPE", "PARENT_DLR_CODE", "PROVINCE", "CITY",
                "COUNTY_CODE", "CONTACT_ADDR", "ZIP", "EMAIL",
                "SMALL_AREA_CODE", "BIG_AREA_CODE", "PROVINCE_ID", "CITY_ID",
                "COUNTY_ID", "CAR_BRAND_CODE", "ORG_ID", "SHOW_ORDER",
                "SALE_HOT_LINE", "SE_HOT_LINE", "LONGITUDE", "LATITUDE",
                "WECHAT", "IS_SECURITY", "DLR_LEVEL", "IS_ENABLE", "CREATOR",
                "CREATED_DATE", "MODIFIER", "LAST_UPDATED_DATE",
                "SDP_USER_ID", "IS_E", "ORGID", "QUICK_ADJUSTMENTS", "REK1",
                "REK2", "DLR_SORT", "HELP_HOT_LINE", "REPAIR_MOBILE",
                "CARE_MOBILE", "AGENT_MOBILE", "USED_CAR_MOBILE", "STATUS_DP",
                "CACHE_FLAG" };
            ArrayList<String> selectionArgs = new ArrayList<String>();
            // Only rows whose CACHE_FLAG is '1' are returned. Each other filter is appended with
            // AND only when its argument is not blank, and its bind value is added in the same
            // order as its placeholder.
            String selection = "CACHE_FLAG = '1' ";

            if (!StringUtils.isBlank(province))
            {
                // Province and city match as prefixes, and the short name matches as a substring.
                // A % or _ inside the caller's text also acts as a LIKE wildcard.
                selection += " AND PROVINCE LIKE ? ";
                selectionArgs.add(province + "%");
            }
            if (!StringUtils.isBlank(city))
            {
                selection += " AND CITY LIKE ? ";
                selectionArgs.add(city + "%");
            }
            if (!StringUtils.isBlank(dlrshortname))
            {
                selection += " AND DLR_SHORT_NAME LIKE ?";
                selectionArgs.add("%" + dlrshortname + "%");
            }
            if (!StringUtils.isBlank(carbrandcode))
            {
                // "-1" works as a special brand value: it keeps rows whose IS_E is '1' instead of
                // matching CAR_BRAND_CODE. Example: province "Guang", short name "Auto" and brand
                // "-1" give CACHE_FLAG = '1' AND PROVINCE LIKE ? AND DLR_SHORT_NAME LIKE ? AND
                // IS_E = ?, with args Guang%, %Auto% and 1.
                if (carbrandcode.equals("-1"))
                {
                    selection += " AND IS_E = ? ";
                    selectionArgs.add("1");
                }
                else
                {
                    selection += " AND CAR_BRAND_CODE = ? ";
                    selectionArgs.add(carbrandcode);
                }
            }

            // Stays null when no filter was added, because the base CACHE_FLAG condition has no
            // placeholder.
            String[] selectionArgs2 = null;
            if (selectionArgs.size() > 0)
            {
                selectionArgs2 = new String[selectionArgs.size()];
                selectionArgs.toArray(selectionArgs2);
            }

            // Sorted by DLR_SHORT_NAME ascending with no limit, so every matching row is loaded
            // into the list.
            cursor = db.query("T_Table_fours_download", columns, selection,
                selectionArgs2, null, null, "DLR_SHORT_NAME");
            while (cursor != null && cursor.moveToNext())
            {
                // The keys match the ones saveDealers reads, so a map returned here can be passed
                // back to it.
                HashMap map = new HashMap();
                map.put("DLR_ID", cursor.getString(1));
                map.put("DLR_CODE", cursor.getString(2));
                map.put("DLR_SHORT_NAME", cursor.getString(3));
                map.put("DLR_FULL_NAME", cursor.getString(4));
                map.put("DLR_TYPE", cursor.getString(5));
                map.put("PARENT_DLR_CODE", cursor.getString(6));
                map.put("PROVINCE", cursor.getString(7));
                map.put("CITY", cursor.getString(8));
                map.put("COUNTY_CODE", cursor.getString(9));
                map.put("CONTACT_ADDR", cursor.getString(10));
                map.put("ZIP", cursor.getString(11));
                map.put("EMAIL", cursor.getString(12));
                map.put("SMALL_AREA_CODE", cursor.getString(13));
                map.put("BIG_AREA_CODE", cursor.getString(14));
                map.put("PROVINCE_ID", cursor.getString(15));
                map.put("CITY_ID", cursor.getString(16));
                map.put("COUNTY_ID", cursor.getString(17));
                map.put("CAR_BRAND_CODE", cursor.getString(18));
                map.put("ORG_ID", cursor.getString(19));
                map.put("SHOW_ORDER", cursor.getString(20));
                map.put("SALE_HOT_LINE", cursor.getString(21));
                map.put("SE_HOT_LINE", cursor.getString(22));
                map.put("LONGITUDE", cursor.getString(23));
                map.put("LATITUDE", cursor.getString(24));
                map.put("WECHAT", cursor.getString(25));
                map.put("IS_SECURITY", cursor.getString(26));
                map.put("DLR_LEVEL", cursor.getString(27));
                map.put("IS_ENABLE", cursor.getString(28));
                map.put("CREATOR", cursor.getString(29));
                map.put("CREATED_DATE", cursor.getString(30));
                map.put("MODIFIER", cursor.getString(31));
                map.put("LAST_UPDATED_DATE", cursor.getString(32));
                map.put("SDP_USER_ID", cursor.getString(33));
                map.put("IS_E", cursor.getString(34));
                map.put("ORGID", cursor.getString(35));
                map.put("QUICK_ADJUSTMENTS", cursor.getString(36));
                map.put("REK1", cursor.getString(37));
                map.put("REK2", cursor.getString(38));
                map.put("DLR_SORT", cursor.getString(39));
                map.put("HELP_HOT_LINE", cursor.getString(40));
                map.put("REPAIR_MOBILE", cursor.getString(41));
                map.put("CARE_MOBILE", cursor.getString(42));
                map.put("AGENT_MOBILE", cursor.getString(43));
                map.put("USED_CAR_MOBILE", cursor.getString(44));
                map.put("STATUS_DP", cursor.getString(45));
                map.put("CACHE_FLAG", cursor.getString(46));
                array.add(map);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close(); //千万记得关闭游标
            }
        }
        return array;
    }
    
    /**
     * 判断下载经销商表是否为空
     * 
     * @return 经销商表为空则返回true否则false
     */
    public final boolean isEmpty()
    {
        SQLiteDatabase db = this.sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            // There is no selection, so any row in the table makes moveToFirst succeed and the
            // method return false.
            cursor = db.query("T_Table_fours_download", new String[]
                { "ID", "DLR_CODE" }, null, null, null, null, null);
            if (cursor != null)
            {
            	if(cursor.moveToFirst())
            		return false;
            	return true;
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Reached only when query returned a null cursor, which counts as empty.
        return true;
    }
    /**
     * 判断下载经销商表是否为空
     * 
     * @return 经销商表为空则返回true否则false
     */
    public final boolean isEmptyTable()
    {
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try
        {
        	// The " 1 = 1 " selection matches every row, so this gives the same answer as isEmpty.
        	// moveToNext from the position before the first row acts like moveToFirst.
        	cursor = db.query("T_Table_fours_download", new String[]{"ID","DLR_CODE"}, " 1 = 1 ", null, null,null, null);
        	if(cursor!=null) 
        	{
        		if(cursor.moveToNext())
        			return false;
        		return true;
        	}
        	else
        		return true;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * 判断指定编码的经销商是否存在
     * 
     * @param dlrcode
     *            经销商编码
     * @return 存在返回true，否则返回false
     */
    private boolean exists(String dlrcode)
    {
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            // dlrcode is bound as a parameter, so its text is compared literally with no wildcard
            // meaning.
            cursor = db.query("T_Table_fours_download", new String[]
                { "ID", "DLR_CODE" }, "DLR_CODE = ? ", new String[]
                { dlrcode }, null, null, null);
            if (cursor != null)
            {
                // Only exactly one match counts: zero rows, or two or more rows with the same
                // code, both return false.
                if (cursor.getCount() == 1 && cursor.moveToFirst())
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Reached only when query returned a null cursor.
        return false;
    }

    /**
     * Closes the helper this object got from the application, and any exception is logged instead
     * of thrown.
     */
    public final void close()
    {
        try
        {
            sqliteHelper.close();
        }
        catch (Exception ex)
        {
            // The error is swallowed, so the caller cannot tell whether closing failed.
            Logger.e("DlrDownloadHelper", "", ex);
        }
    }
}
