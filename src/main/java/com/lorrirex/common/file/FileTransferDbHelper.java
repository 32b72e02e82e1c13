/*
 * Stores file upload and download task records in one SQLite table and converts rows to and from
 * FileTransferItem. Every public method takes a database from the application's SQLiteHelper, runs
 * its statements (writes inside a transaction) and closes that helper in a finally block. Rows are
 * addressed by the pair of file GUID and direction flag, stored as 1 or 0. Dates are written as
 * text in TIME_FORMAT and parsed back with the same pattern. List queries first count the matching
 * rows and then turn the caller's offset into a position from the end.
 */
package com.lorrirex.common.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.enums.FileSecurityLevel;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.sql.SQLiteHelper;
import com.lorrirex.common.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述: 文件传输辅助类
 */
public class FileTransferDbHelper {

    /** 构造函数 */
    public FileTransferDbHelper(Context context) {
        // The application context must be a BaseApplication, or this cast throws
        // ClassCastException; the helper comes from the application, so close() below closes that
        // instance rather than one owned by this object.
        mDbHelper = ((BaseApplication)context.getApplicationContext()).getSQLiteHelper();
    }

    /**
     * These names appear in the create script and in every query and ContentValues key, so
     * renaming one changes the schema that existing tables must match.
     */
    public static final String
            TABLE_FILE_TRANSFER = "T_File_Transfer",
            ID = "ID",
            GUID = "Guid",
            IS_DOWNLOAD = "Is_Download",
            SECURITY_LEVEL = "Security_Level",
            URL = "URL",
            MODULE_CODE = "Module_Code",
            TASK_STATUS = "Task_Status",
            BLOCK_TOTAL_SIZE = "Block_Total_Size",
            BLOCK_CURRENT_SIZE = "Block_Current_Size",
            START_TIME = "Start_Time",
            END_TIME = "End_Time",
            FILE_SIZE = "File_Size",
            FILE_PATH = "File_Path";

    /**
     * Both formatDate on write and parseDate on read use this pattern, to the millisecond; a time
     * column written in any other pattern would not read back the same way. SimpleDateFormat is
     * not thread-safe, and each call below makes its own instance.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * ID is an AUTOINCREMENT key that insert never sets, so SQLite assigns it; the two time
     * columns hold the formatted date text.
     */
    public static final String SQL_CREATE_SCRIPT = "CREATE TABLE [" + TABLE_FILE_TRANSFER + "] (" +
            "[" + ID + "] INTEGER PRIMARY KEY AUTOINCREMENT," +
            "[" + GUID + "] VARCHAR(50)," +
            "[" + IS_DOWNLOAD + "] INTEGER," +
            "[" + SECURITY_LEVEL + "] INTEGER," +
            "[" + URL + "] VARCHAR(500)," +
            "[" + MODULE_CODE + "] VARCHAR(50)," +
            "[" + TASK_STATUS + "] INTEGER," +
            "[" + BLOCK_TOTAL_SIZE + "] INTEGER," +
            "[" + BLOCK_CURRENT_SIZE + "] INTEGER," +
            "[" + START_TIME + "] CURRENT_TIMESTAMP," +
            "[" + END_TIME + "] CURRENT_TIMESTAMP," +
            "[" + FILE_SIZE + "] INTEGER," +
            "[" + FILE_PATH + "] VARCHAR(500))";

    /**
     * IF EXISTS lets this run without error when the table was never created; it removes every
     * task row.
     */
    public static final String SQL_DROP_SCRIPT = "DROP TABLE IF EXISTS [" + TABLE_FILE_TRANSFER + "]";

    private final static String TAG = "FileTransferDbHelper";

    private final SQLiteHelper mDbHelper;

    /**
     * Errors from closing are logged and swallowed so that, inside a caller's finally block, they
     * cannot replace the value or exception that caller is already producing.
     */
    private void close() {
        try {
            mDbHelper.close();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }

    /**
     * 从数据库读取文件传输任务对象
     * @param cursor 查询游标
     * @param format 日期格式化
     * @return FileTransferItem
     */
    private FileTransferItem getFileTransferItemInner(Cursor cursor, SimpleDateFormat format) {
        // Reads the row the cursor is currently on, so the caller must have positioned it; columns
        // are found by name, so the cursor must select all thirteen columns in any order.
        FileTransferItem item = new FileTransferItem();
        item.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        item.setGuid(cursor.getString(cursor.getColumnIndex(GUID)));
        // Any non-zero stored value reads as a download, matching the 1 and 0 written on insert.
        item.setDownload(cursor.getInt(cursor.getColumnIndex(IS_DOWNLOAD)) != 0);
        // The stored integer is narrowed to a byte before being mapped back to a
        // FileSecurityLevel.
        item.setSecurityLevel(FileSecurityLevel.valueOf((byte)cursor.getInt(cursor.getColumnIndex(SECURITY_LEVEL))));
        item.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
        item.setModuleCode(cursor.getString(cursor.getColumnIndex(MODULE_CODE)));
        item.setTaskStatus(FileTaskStatus.valueOf(cursor.getInt(cursor.getColumnIndex(TASK_STATUS))));
        item.setBlockTotalSize(cursor.getInt(cursor.getColumnIndex(BLOCK_TOTAL_SIZE)));
        item.setBlockCurrentSize(cursor.getInt(cursor.getColumnIndex(BLOCK_CURRENT_SIZE)));
        item.setStartTime(DateUtil.parseDate(cursor.getString(cursor.getColumnIndex(START_TIME)), format));
        item.setEndTime(DateUtil.parseDate(cursor.getString(cursor.getColumnIndex(END_TIME)), format));
        item.setFileSize(cursor.getLong(cursor.getColumnIndex(FILE_SIZE)));
        item.setFilePath(cursor.getString(cursor.getColumnIndex(FILE_PATH)));
        return item;
    }

    /**
     * 插入文件传输任务至数据库
     * @param db {@link SQLiteDatabase}
     * @param item {@link FileTransferItem}
     * @param format 日期格式化
     * @return 新插入行的行ID, 失败返回-1
     */
    private long insertInner(SQLiteDatabase db, FileTransferItem item, SimpleDateFormat format) {
        // ID is left out so the database generates it; security level and task status must be
        // non-null, because their value() is read.
        ContentValues values = new ContentValues();
        values.put(GUID, item.getGuid());
        // Stored as 1 or 0 so that the "1" and "0" arguments used by the lookups, updates and
        // deletes match.
        values.put(IS_DOWNLOAD, item.isDownload() ? 1 : 0);
        values.put(SECURITY_LEVEL, item.getSecurityLevel().value());
        values.put(URL, item.getUrl());
        values.put(MODULE_CODE, item.getModuleCode());
        values.put(TASK_STATUS, item.getTaskStatus().value());
        values.put(BLOCK_TOTAL_SIZE, item.getBlockTotalSize());
        values.put(BLOCK_CURRENT_SIZE, item.getBlockCurrentSize());
        values.put(START_TIME, DateUtil.formatDate(item.getStartTime(), format));
        values.put(END_TIME, DateUtil.formatDate(item.getEndTime(), format));
        values.put(FILE_SIZE, item.getFileSize());
        values.put(FILE_PATH, item.getFilePath());
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written, and
        // the item then keeps its old id.
        long result = db.insert(TABLE_FILE_TRANSFER, null, values);
        if (result != -1) { // 插入成功
            // 获取ID
            String sql = "select distinct last_insert_rowid() from " + TABLE_FILE_TRANSFER;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToPosition(0)) {
                    item.setId(cursor.getLong(0));
                } else {
                    // Throwing here, inside insert's transaction, skips setTransactionSuccessful,
                    // so the new row is rolled back.
                    throw new RuntimeException("Insert error: " + sql);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The returned row id equals the ID just copied into the item.
        return result;
    }

    /**
     * 删除文件下载/上传任务
     * @param fileGuid 文件GUID {@code String}
     * @param isDownload 是否为下载 {@code boolean}
     * @return 删除的任务条数
     */
    public int delete(String fileGuid, boolean isDownload) {
        return delete(GUID + "=? AND " + IS_DOWNLOAD + "=?", new String[] { fileGuid, isDownload ? "1" : "0" });
    }

    /**
     * 根据条件删除文件下载/上传任务 {@code FileTransferItem}
     * @param where 选择条件 {@code String}
     * @param whereArgs 条件参数 {@code String[]}
     * @return 删除的任务条数
     */
    public int delete(String where, String[] whereArgs) {
        // A null where clause deletes every row; the count of removed rows is returned.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = db.delete(TABLE_FILE_TRANSFER, where, whereArgs);
            // Marks the transaction for commit before endTransaction; if delete throws, this is
            // skipped and endTransaction rolls back.
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * 根据文件GUID及下载/上传任务读取文件任务对象 {@link FileTransferItem}
     * @param fileGuid 文件GUID {@code String}
     * @param isDownload 是否为下载 {@code boolean}
     * @return FileTransferItem 不存在则返回null
     */
    public FileTransferItem getFileTransferItem(String fileGuid, boolean isDownload) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_FILE_TRANSFER, new String[] { ID, GUID, IS_DOWNLOAD, SECURITY_LEVEL, URL,
                            MODULE_CODE, TASK_STATUS, BLOCK_TOTAL_SIZE, BLOCK_CURRENT_SIZE,
                            START_TIME, END_TIME, FILE_SIZE, FILE_PATH }, GUID + "=? AND " + IS_DOWNLOAD + "=?",
                            new String[] {fileGuid, isDownload ? "1" : "0"}, null, null, null);
            // Only a single match yields an item: no match or duplicate rows for the same GUID and
            // direction both return null.
            if (cursor != null && cursor.getCount() == 1) {
                if (cursor.moveToFirst()) {
                    // 获取字段列表
                    return getFileTransferItemInner(cursor, new SimpleDateFormat(TIME_FORMAT));
                }
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
    }

    /**
     * 分页获取文件传输任务
     * @param statusArray 文件传输任务状态集合 {@code FileTaskStatus[]}
     * @param isDownload 是否为文件下载 {@code Boolean}
     * @param limit 限制个数 {@code int}
     * @param offset 偏移个数 {@code int}
     * @return 文件传输任务列表 {@link List<FileTransferItem>}
     */
    public List<FileTransferItem> getFileTransferItemList(FileTaskStatus[] statusArray, Boolean isDownload, int limit, int offset) {
        // limit must be positive, or -1 to mean no limit; zero is rejected.
        if (limit <= 0 && limit != -1) {
            throw new IllegalArgumentException("'limit' is invalid: " + limit);
        }
        // offset must be positive, or -1; zero is rejected, because the value counts back from the
        // end (see below).
        if (offset <= 0 && offset != -1) {
            throw new IllegalArgumentException("'offset' is invalid: " + offset);
        }
        // 构造SQL
        StringBuilder whereSql = new StringBuilder();
        // Statuses are joined with OR and wrapped in parentheses, so a later AND applies to the
        // whole group, e.g. " where (Task_Status = a or Task_Status = b) and Is_Download = 1".
        if (statusArray != null && statusArray.length > 0) { // 添加状态
            for (FileTaskStatus status : statusArray) {
                if (whereSql.length() > 0) {
                    whereSql.append(" or ");
                }
                whereSql.append(TASK_STATUS).append(" = ").append(status.value());
            }
            whereSql.insert(0, " where (").append(")");
        }
        // A null isDownload leaves the direction unfiltered, so both downloads and uploads are
        // returned.
        if (isDownload != null) { // 是否下载任务
            if (whereSql.length() > 0) {
                whereSql.append(" and ");
            } else {
                whereSql.append(" where ");
            }
            whereSql.append(IS_DOWNLOAD).append(" = ").append(isDownload ? "1" : "0");
        }
        List<FileTransferItem> result = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The matching total is counted first, because the page position below is derived from
            // it; with no row read, total stays 0.
            cursor = db.rawQuery("select count(*) from " + TABLE_FILE_TRANSFER + whereSql.toString(), null);
            int total = 0; // 记录总数
            if (cursor != null) {
                if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                    total = cursor.getInt(0);
                }
                cursor.close();
                cursor = null;
            }
            // 偏移量处理
            offset = (offset == -1 || offset > total) ? 0 : total - offset;
            // 限制个数处理
            limit = (limit == -1) ? (total - offset) : Math.min(total - offset, limit);
            // 查询指定范围数据
            cursor = db.rawQuery("select " + ID + ","
                            + GUID + ","
                            + IS_DOWNLOAD + ","
                            + SECURITY_LEVEL + ","
                            + URL + ","
                            + MODULE_CODE + ","
                            + TASK_STATUS + ","
                            + BLOCK_TOTAL_SIZE + ","
                            + BLOCK_CURRENT_SIZE + ","
                            + START_TIME + ","
                            + END_TIME + ","
                            + FILE_SIZE + ","
                            + FILE_PATH + " from " + TABLE_FILE_TRANSFER + whereSql.toString()
                            + " order by " + ID + " asc"
                            + " limit ?"
                            + " offset ?",
                    new String[] { String.valueOf(limit),
                                   String.valueOf(offset)});
            if (cursor != null) {
                // 用于转换日期
                SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
                // One format instance is reused for every row of the page.
                while (cursor.moveToNext()) {
                    // 获取字段列表
                    result.add(getFileTransferItemInner(cursor, format));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return result;
    }

    /**
     * 获取文件传输任务总数
     * @param status 文件传输任务状态 {@link FileTaskStatus}
     * @return 总数 {@code int}
     */
    public int getTotalCount(FileTaskStatus status) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Default counts every row whatever its status, so this method cannot count only the
            // rows whose status is Default.
            if (status == FileTaskStatus.Default) { // 获取全部任务总数
                cursor = db.rawQuery("select count(*) from " + TABLE_FILE_TRANSFER, null);
            } else {
                // The status value is bound as a string argument rather than concatenated, unlike
                // the list query's where clause.
                cursor = db.rawQuery("select count(*) from " + TABLE_FILE_TRANSFER + " where " + TASK_STATUS + " = ?",
                        new String[] { String.valueOf(status.value()) });
            }
            int total = 0; // 记录总数
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
            return total;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
    }

    /**
     * 插入文件传输任务至数据库
     * @param item {@link FileTransferItem}
     * @return long 新插入行的行ID, 失败返回-1
     */
    public long insert(FileTransferItem item) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // 用于转换日期
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
            // A failed insert returns -1 here and the transaction still commits, with no row
            // written.
            long value = insertInner(db, item, format);
            db.setTransactionSuccessful();
            return value;
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * 插入文件传输任务至数据库
     * @param itemList 任务列表 {@link List< FileTransferItem >}
     * @return long 各次插入返回值之和
     */
    public long insert(List<FileTransferItem> itemList) {
        // A null or empty list returns 0 without opening the database.
        if (itemList == null || itemList.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The sum adds row ids, not a count: ids 5 and 6 give 11, and each failed insert adds
            // -1.
            long sum = 0;
            // 用于转换日期
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
            // All rows share one transaction, so an exception from any insertInner rolls back
            // every earlier insert in the list.
            for (FileTransferItem item : itemList) {
                sum += insertInner(db, item, format);
            }
            db.setTransactionSuccessful();
            return sum;
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * 更新当前块大小
     * @param fileGuid 文件GUID {@code String}
     * @param isDownload 是否为下载 {@code boolean}
     * @param blockCurrentSize 当前块大小 {@code int}
     * @return 更新个数 {@code int}
     */
    public int update(String fileGuid, boolean isDownload, int blockCurrentSize) {
        // Only BLOCK_CURRENT_SIZE changes; every row matching the GUID and direction is updated,
        // and 0 comes back when none match.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(BLOCK_CURRENT_SIZE, blockCurrentSize);
            int updatedCount = db.update(TABLE_FILE_TRANSFER, values, GUID + "=? AND " + IS_DOWNLOAD + "=?", new String[] { fileGuid, isDownload ? "1" : "0" });
            db.setTransactionSuccessful();
            return updatedCount;
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * 更新文件大小及块总大小
     * @param fileGuid 文件GUID {@code String}
     * @param isDownload 是否为下载 {@code boolean}
     * @param fileSize 文件大小 {@code long}
     * @param blockTotalSize 块总大小 {@code int}
     * @return 更新个数 {@code int}
     */
    public int update(String fileGuid, boolean isDownload, long fileSize, int blockTotalSize) {
        // Writes FILE_SIZE and BLOCK_TOTAL_SIZE together in one update, so neither is stored
        // without the other.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(FILE_SIZE, fileSize);
            values.put(BLOCK_TOTAL_SIZE, blockTotalSize);
            int updatedCount = db.update(TABLE_FILE_TRANSFER, values, GUID + "=? AND " + IS_DOWNLOAD + "=?", new String[] { fileGuid, isDownload ? "1" : "0" });
            db.setTransactionSuccessful();
            return updatedCount;
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * 更新任务状态
     * @param fileGuid 文件GUID {@code String}
     * @param isDownload 是否为下载 {@code boolean}
     * @param taskStatus 任务状态 {@link FileTaskStatus}
     * @return 更新个数 {@code int}
     */
    public int update(String fileGuid, boolean isDownload, FileTaskStatus taskStatus) {
        // Only the status column changes, using the same value() mapping that
        // FileTaskStatus.valueOf reverses on read.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(TASK_STATUS, taskStatus.value());
            int updatedCount = db.update(TABLE_FILE_TRANSFER, values, GUID + "=? AND " + IS_DOWNLOAD + "=?", new String[] { fileGuid, isDownload ? "1" : "0" });
            db.setTransactionSuccessful();
            return updatedCount;
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * 更新开始时间/结束时间
     * @param fileGuid 文件GUID {@code String}
     * @param isDownload 是否为下载 {@code boolean}
     * @param date 日期 {@link Date}
     * @param isForStartTime 是否为开始时间 {@code boolean}
     * @return 更新个数 {@code int}
     */
    public int update(String fileGuid, boolean isDownload, Date date, boolean isForStartTime) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The flag picks START_TIME or END_TIME; the other time column is left unchanged.
            values.put(isForStartTime ? START_TIME : END_TIME, DateUtil.formatDate(date, new SimpleDateFormat(TIME_FORMAT)));
            int updatedCount = db.update(TABLE_FILE_TRANSFER, values, GUID + "=? AND " + IS_DOWNLOAD + "=?", new String[] { fileGuid, isDownload ? "1" : "0" });
            db.setTransactionSuccessful();
            return updatedCount;
        } finally {
            db.endTransaction();
            close();
        }
    }
}
