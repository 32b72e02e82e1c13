/*
 * Defines the SQL schema of the app database, Dfnapp.db at version 3, and creates all five tables
 * when the database is first built. The CREATE statements are public so that DatabaseUpdaterV2 can
 * reuse three of them when it rebuilds the download tables. This keeps fresh and upgraded
 * databases on the same layout for those tables. The column names here must match the string keys
 * that the helper classes put and read.
 */
package com.eltario.dfnapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrirex.common.sql.SQLiteCreator;

public final class DfnappDatabaseCreator extends SQLiteCreator {
    /**
     * Holds file transfer tasks. Start_Time and End_Time use CURRENT_TIMESTAMP as their declared
     * type, not as a default. SQLite therefore gives them NUMERIC affinity and fills in no time on
     * its own.
     */
    public static final String SQL_CREATE_TABLE_FILETRANSFER_HISTORY = "CREATE TABLE [T_File_Transfer] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,"
    		                                                               + "[Guid] VARCHAR(50),"
    		                                                               + "[Is_Download] INTEGER,"
    		                                                               + "[Security_Level] INTEGER,"
                                                                           + "[URL] VARCHAR(500),"
    		                                                               + "[Module_Code] VARCHAR(50),"
                                                                           + "[Task_Status] INTEGER,"
    		                                                               + "[Block_Total_Size] INTEGER,"
    		                                                               + "[Block_Current_Size] INTEGER,"
    		                                                               + "[Start_Time] CURRENT_TIMESTAMP,"
    		                                                               + "[End_Time] CURRENT_TIMESTAMP,"
    		                                                               + "[File_Size] INTEGER,"
    		                                                               + "[File_Path] VARCHAR(500)"    		                                                               
                                                                           + ")";

    /**
     * Holds one row per cipher type, looked up by the Key_Type_Value and Key_Type_Name pair.
     * Nothing here makes that pair unique, so CipherKeyGeneraterHelper checks for an existing row
     * before inserting. Key_Create_Time uses the same type-not-default form as the transfer times
     * and receives formatted text from the helper.
     */
    public static final String SQL_CREATE_TABLE_CIPHER_KEY_GENERATER = "CREATE TABLE [T_Table_cipher_key_generater] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                                         + "[Key_Type_Value] INTEGER,"
                                                                         + "[Key_Type_Name] VARCHAR(50),"
                                                                         + "[Key] VARCHAR(1000),"
                                                                         + "[Key_Create_Time] CURRENT_TIMESTAMP"                                                                 
                                                                         + ")";

    /**
     * Rebuilt by DatabaseUpdaterV2 together with the city and car-rental tables. SQLite does not
     * enforce VARCHAR lengths, so longer values are stored whole.
     */
    public static final String SQL_CREATE_TABLE_FOURS_DOWNLOAD = "CREATE TABLE [T_Table_fours_download] ("
            + "[ID] INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "[DLR_ID] INTEGER,"
            + "[DLR_CODE] INTEGER,"
            + "[DLR_SHORT_NAME] VARCHAR(10),"
            + "[DLR_FULL_NAME] VARCHAR(200),"
            + "[DLR_TYPE] NUMERIC,"
            + "[PARENT_DLR_CODE] VARCHAR(10),"
            + "[PROVINCE] VARCHAR(50),"
            + "[CITY] VARCHAR(20),"
            + "[COUNTY_CODE] VARCHAR(200),"
            + "[CONTACT_ADDR] VARCHAR(400),"
            + "[ZIP] VARCHAR(6),"
            + "[EMAIL] VARCHAR(50),"
            + "[SMALL_AREA_CODE] NUMERIC,"
            + "[BIG_AREA_CODE] NUMERIC,"
            + "[PROVINCE_ID] NUMERIC,"
            + "[CITY_ID] NUMERIC,"
            + "[COUNTY_ID] NUMERIC,"
            + "[CAR_BRAND_CODE] VARCHAR(10),"
            + "[ORG_ID] NUMERIC,"
            + "[SHOW_ORDER] NUMERIC,"
            + "[SALE_HOT_LINE] VARCHAR(200),"
            + "[SE_HOT_LINE] VARCHAR(200),"
            + "[LONGITUDE] NUMERIC,"
            + "[LATITUDE] NUMERIC,"
            + "[WECHAT] VARCHAR(50),"
            + "[IS_SECURITY] VARCHAR(2),"
            + "[DLR_LEVEL] VARCHAR(30),"
            + "[IS_ENABLE] VARCHAR(2),"
            + "[CREATOR] VARCHAR(50),"
            + "[CREATED_DATE] TIMESTAMP,"
            + "[MODIFIER] VARCHAR(50),"
            + "[LAST_UPDATED_DATE] TIMESTAMP,"
            + "[SDP_USER_ID] VARCHAR(36),"
            + "[IS_E] VARCHAR(2),"
            + "[ORGID] INTEGER,"
            + "[QUICK_ADJUSTMENTS] VARCHAR(2),"
            + "[REK1] VARCHAR(200),"
            + "[REK2] VARCHAR(200),"
            + "[DLR_SORT] VARCHAR(1),"
            + "[HELP_HOT_LINE] VARCHAR(50),"
            + "[REPAIR_MOBILE] VARCHAR(50),"
            + "[CARE_MOBILE] VARCHAR(50),"
            + "[AGENT_MOBILE] VARCHAR(50),"
            + "[USED_CAR_MOBILE] VARCHAR(50),"
            + "[STATUS_DP] VARCHAR(36),"
            + "[CACHE_FLAG] VARCHAR(36)"
            
    		+ ")";

    /**
     * CITY_ATTRIBUTE is INTEGER because CityDownloadHelper tests it with a bitwise AND. MAPPING_ID
     * has no UNIQUE constraint, so one row per id depends on the helper's existence check.
     */
    public static final String SQL_CREATE_TABLE_CITY_DOWNLOAD = "CREATE TABLE [T_Table_city_download] ("
            + "[ID] INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "[MAPPING_ID] VARCHAR(50),"
            + "[HEAD_LETTER] VARCHAR(10),"
            + "[PROVINCE_NAME] VARCHAR(50),"
            + "[CITY_NAME] VARCHAR(50),"
            + "[AREA_CODE] VARCHAR(50),"
            + "[LAST_UPDATED_DATE] TIMESTAMP,"
            + "[CACHE_FLAG] VARCHAR(10),"
            + "[CITY_ATTRIBUTE] INTEGER,"
            + "[BACKUP1] VARCHAR(50),"
            + "[BACKUP2] VARCHAR(50) "
            + ")";

    /**
     * CarRentalDataDownloadHelper.queryByType reads ATTR1, but its insert never writes it, so
     * ATTR1 stays NULL for rows stored by replaceAll.
     */
    public static final String SQL_CREATE_TABLE_CARRENTALDATA_DOWNLOAD = "CREATE TABLE [T_Table_carrentaldata_download] ("
            + "[ID] INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "[CODE] VARCHAR(50),"
            + "[NAME] VARCHAR(50),"
            + "[PARENTCODE] VARCHAR(50),"
            + "[REMARK] VARCHAR(50),"
            + "[TYPE] VARCHAR(50),"
            + "[ATTR1] VARCHAR(50) "
            + ")";

    public DfnappDatabaseCreator(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Dfnapp.db";
    }

    @Override
    public int getVersion() {
        return 3;
    }

    /**
     * Works only on a database with no tables yet, because each plain CREATE TABLE fails if its
     * table already exists. The order of the statements does not matter, since no table references
     * another.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String script = SQL_CREATE_TABLE_FILETRANSFER_HISTORY;
        db.execSQL(script);

        script = SQL_CREATE_TABLE_CIPHER_KEY_GENERATER;
        db.execSQL(script);
        
        script = SQL_CREATE_TABLE_FOURS_DOWNLOAD;
        db.execSQL(script);
        
        script = SQL_CREATE_TABLE_CITY_DOWNLOAD;
        db.execSQL(script);
        
        script = SQL_CREATE_TABLE_CARRENTALDATA_DOWNLOAD;
        db.execSQL(script);
    }
}
