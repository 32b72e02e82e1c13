package com.lorrirex.common.file;

/**
 * Description file respond code
 */
public class FileRespondCode {
    /**
     * 操作成功
     */
    public static final int SUCCESS = 0;
    /**
     * 任务重复
     */
    public static final int ERROR_TASK_DUPLICATE = 10100007;
    /**
     * 任务等待中
     */
    public static final int ERROR_TASK_WAITING = 10100008;
    /**
     * 任务等待中
     */
    public static final int WAITING = 10100006;
    /**
     * 获取文件大小
     */
    public static final int DOWNLOAD_GET_FILE_SIZE_FROM_SERVER = 10100009;
    /**
     * 任务开始
     */
    public static final int DOWNLOAD_START = 10100010;
    /**
     * 任务停止
     */
    public static final int DOWNLOAD_STOP = 10100011;
    /**
     * 更新进度
     */
    public static final int DOWNLOAD_UPDATE_PROGRESS = 10100012;
    /**
     * 任务完成
     */
    public static final int DOWNLOAD_FINISHED = 10100013;
    /**
     * 任务异常
     */
    public static final int DOWNLOAD_ERROR = 10100014;
    /**
     * 任务异常:访问被拒绝
     */
    public static final int DOWNLOAD_ERROR_ACCESS_DENIED = 10100015;
    /**
     * 找不到外部存储
     */
    public static final int DOWNLOAD_ERROR_NOT_FOUND_EXTERNAL_STORAGE = 10100016;
    /**
     * 上传任务开始
     */
    public static final int UPLOAD_START = 10100017;
    /**
     * 上传任务暂停
     */
    public static final int UPLOAD_STOP = 10100018;
    /**
     * 上传进度更新
     */
    public static final int UPLOAD_UPDATE_PROGRESS = 10100019;
    /**
     * 上传任务完成
     */
    public static final int UPLOAD_FINISHED = 10100020;
    /**
     * 上传任务异常
     */
    public static final int UPLOAD_ERROR = 10100021;
    /**
     * 上传任务异常:文件不存在
     */
    public static final int UPLOAD_ERROR_FILE_NOT_FOUND = 10100022;
    /**
     * 上传任务异常:文件不是文件
     */
    public static final int UPLOAD_ERROR_NOT_FILE = 10100023;
    /**
     * 上传任务异常:文件大小为0
     */
    public static final int UPLOAD_ERROR_FILE_SIZE_IS_ZERO = 10100024;
}
