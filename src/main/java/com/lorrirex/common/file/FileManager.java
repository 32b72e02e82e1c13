/*
 * Runs file uploads and downloads as async tasks, keeps the live tasks in memory by guid and
 * records each task's status through FileTransferDbHelper. startTask either launches a task or,
 * once mMaxFileTaskSize tasks are live, stores it as a Waiting row. deleteTask, finishTask and
 * stopTask drop a live task and then call startWaitingTask to start one Waiting row. A fair
 * read-write lock guards the task map, the handler map, the service URLs and the limit, and the
 * URLs are kept in SharedPreferences so they survive a restart. Handlers registered per guid are
 * given to tasks when they are built, or later through setHandler and removeHandler.
 */
package com.lorrirex.common.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.FileDataParam;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.enums.CompressType;
import com.lorrirex.common.file.http.FileDownloadTask;
import com.lorrirex.common.file.http.FileUploadTask;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.net.http.HttpClient;
import com.lorrirex.common.util.FileUtil;
import com.lorrirex.common.util.ServerTimeUtil;
import com.lorrirex.common.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Description file manager
 */
public class FileManager {

    /**
     * 每次操作一定量(单位：字节)的文件字节
     */
    public static final int BLOCK_SIZE = 64 * 1024;
    /**
     * 文件数据压缩类型
     */
    public static CompressType COMPRESS_TYPE = CompressType.None;
    /**
     * Log
     */
    private static final String TAG = "FileManager";
    /**
     * SharedPreferences 文件名
     */
    private static final String SP_NAME = "FileConfig";
    /**
     * SharedPreferences 下载文件链接
     */
    private static final String KEY_CONFIG_DOWNLOAD_URL = "DOWNLOAD_URL";
    /**
     * SharedPreferences 上传文件链接
     */
    private static final String KEY_CONFIG_UPLOAD_URL = "UPLOAD_URL";
    /**
     * 单例
     */
    private static volatile FileManager mInstance;
    /**
     * application
     */
    private BaseApplication mApp;
    /**
     * 最大文件传输任务数量
     */
    private int mMaxFileTaskSize = 5;
    /**
     * 文件任务列表
     */
    private HashMap<String, AbsFileAsyncTask> mFileTasks;
    /**
     * 文件异步任务的消息Handler
     */
    private HashMap<String, Handler> mFileHandler;
    /**
     * 数据库帮助类
     */
    private FileTransferDbHelper mFileTransferDbHelper;
    /**
     * 下载服务地址
     */
    private String mDownloadServiceUrl;
    /**
     * 上传服务地址
     */
    private String mUploadServiceUrl;
    /**
     * Lock
     */
    private Lock mRLock;
    /**
     * Write half of the same ReentrantReadWriteLock as mRLock, so a writer holding it blocks every
     * reader and every other writer.
     */
    private Lock mWLock;

    /**
     * 构造函数
     *
     * @param context Context
     */
    private FileManager(Context context) {
        // The cast needs the application object to be a BaseApplication, otherwise construction
        // throws ClassCastException.
        mApp = (BaseApplication) context.getApplicationContext();
        mFileTasks = new HashMap<String, AbsFileAsyncTask>();
        mFileHandler = new HashMap<String, Handler>();

        // Fair mode makes waiting threads get the lock roughly in arrival order, so a stream of
        // readers cannot keep a writer waiting.
        ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
        mRLock = readWriteLock.readLock();
        mWLock = readWriteLock.writeLock();

        mFileTransferDbHelper = new FileTransferDbHelper(context);
        // 初始化时，检查数据库
        List<FileTransferItem> list = mFileTransferDbHelper.getFileTransferItemList(new FileTaskStatus[]{
                FileTaskStatus.Running, FileTaskStatus.Waiting}, null, -1, -1);
        // No task objects exist yet in a new instance, so rows left Running or Waiting by an
        // earlier process are reset to Paused; startAllTask later picks them up from that state.
        for (FileTransferItem item : list) {
            mFileTransferDbHelper.update(item.getGuid(), item.isDownload(), FileTaskStatus.Paused);
        }

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // If a key was never saved, the field stays null until the matching setter is called.
        if (sp.contains(KEY_CONFIG_DOWNLOAD_URL)) {
            mDownloadServiceUrl = sp.getString(KEY_CONFIG_DOWNLOAD_URL, null);
        }
        if (sp.contains(KEY_CONFIG_UPLOAD_URL)) {
            mUploadServiceUrl = sp.getString(KEY_CONFIG_UPLOAD_URL, null);
        }
    }

    /**
     * 获取单例
     *
     * @param context Context
     * @return 单例
     */
    public static FileManager getInstance(Context context) {
        // Double-checked locking on a volatile field: only the first calls synchronize, and later
        // calls return the built instance. The context passed on later calls is ignored.
        if (mInstance == null) {// 如果mInstance不为空，则不准执行第二个判断了,提高加锁的效率
            synchronized (FileManager.class) {// 只有需要执行第二次判断时才加锁
                if (mInstance == null) { // 实例化单例
                    mInstance = new FileManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 启动等待中的任务
     */
    private void startWaitingTask() {
        // 开启一个等待中的任务
        List<FileTransferItem> fileTransferItemList = mFileTransferDbHelper.getFileTransferItemList(
                new FileTaskStatus[]{FileTaskStatus.Waiting}, null, 1, 1);
        // Takes no lock itself; every caller here already holds mWLock. It starts at most one task
        // per call and does not compare against mMaxFileTaskSize. If more than one row comes back,
        // that is only logged and the first row is used.
        if (fileTransferItemList != null && !fileTransferItemList.isEmpty()) {
            if (fileTransferItemList.size() > 1) {
                Logger.e(TAG, "finishTask: fileTransferItemList error.");
            }
            FileTransferItem item = fileTransferItemList.get(0);
            AbsFileAsyncTask fileTask;
            if (item.isDownload()) {
                fileTask = new FileDownloadTask(mApp, item);
            } else {
                fileTask = new FileUploadTask(mApp, item);
            }
            // The handler comes from mFileHandler by guid. It is null when none was registered,
            // for example when startTask queued the task without a handler.
            fileTask.setHandler(mFileHandler.get(fileTask.getFileGuid()));
            fileTask.execute();
            // 添加到任务列表
            mFileTasks.put(item.getGuid(), fileTask);
        }
    }

    /**
     * 检查任务是否存在
     *
     * @param fileGuid 任务guid
     * @return 是否存在
     */
    public boolean containsTask(String fileGuid) {
        mRLock.lock();
        try {
            return mFileTasks.containsKey(fileGuid);
        } finally {
            mRLock.unlock();
        }
    }

    /**
     * 删除服务器文件
     *
     * @param fileGuid 文件guid
     * @return 是否删除成功
     */
    public boolean deleteServerFile(String fileGuid) {
        // Deletion goes to the upload service URL. The shared URL field is read here without
        // taking the lock.
        HttpClient httpClient = new HttpClient(mUploadServiceUrl);
        return deleteServerFile(fileGuid, httpClient);
    }

    /**
     * 删除服务器文件
     *
     * @param fileGUID   文件guid
     * @param httpClient HttpClient
     * @return 是否删除成功
     */
    public boolean deleteServerFile(String fileGUID, HttpClient httpClient) {
        // Starts as true and is set to false on each failure path, so only a fully confirmed
        // deletion returns true.
        boolean success = true;
        FileDataParam fdp = new FileDataParam();
        fdp.setGuid(fileGUID);
        fdp.setCompressType(String.valueOf(FileManager.COMPRESS_TYPE.value()));
        fdp.setDataPacketCurrent("-1");
        fdp.setDefault(true);
        fdp.setCipherType(DataManager.CIPHER_TYPE);

        try {
            DataResult dr = httpClient.send(fdp);
            // Success needs two things: the error code must be "0000" (case-insensitive), and the
            // JSON result must have "iscomplete" equal to "1". A missing key gives null and counts
            // as a failure.
            if ("0000".equalsIgnoreCase(dr.getErrorCode())) {
                Map map = JsonUtil.getJsonObjectMapper().readValue(dr.getResult(), Map.class);
                String isComplete = (String) map.get("iscomplete");
                if (!("1".equalsIgnoreCase(isComplete))) {
                    Logger.w(TAG, "Failed to delete file: " + dr.toString());
                    success = false;
                }
            } else {
                Logger.w(TAG, "Failed to delete file: " + dr.toString());
                success = false;
            }
        } catch (Exception e) {
            // Any exception counts as a failure, including a network error, invalid JSON or
            // "iscomplete" not being a string (ClassCastException).
            Logger.e(TAG, "", e);
            success = false;
        }
        return success;
    }

    /**
     * 删除任务
     *
     * @param taskId       任务guid
     * @param isDownload   任务类型
     * @param deleteFile   是否删除文件
     * @param deleteServer 是否删除服务器
     * @return 是否删除成功
     */
    public boolean deleteTask(String taskId, boolean isDownload, boolean deleteFile,
                              boolean deleteServer) {
        // The server call runs before the lock is taken, so no lock is held during network I/O. If
        // it fails, the method returns false and leaves the live task, the DB row and the local
        // file untouched.
        if (deleteServer) { // 先删除服务器文件
            if (!deleteServerFile(taskId)) { // 删除服务器文件失败时，跳出
                return false;
            }
        }

        mWLock.lock();
        try {
            AbsFileAsyncTask fileTask = mFileTasks.get(taskId);
            if (fileTask != null) {
                // The task is stopped only when its type (download vs upload) matches isDownload,
                // but the map entry under this guid is removed either way.
                if (!fileTask.isStopped() && (fileTask instanceof FileDownloadTask) == isDownload) {
                    fileTask.stop();
                }
                mFileTasks.remove(taskId);
            }

            FileTransferItem fti = mFileTransferDbHelper.getFileTransferItem(taskId, isDownload);
            // The DB row is deleted, and optionally the local file, only when a row exists for
            // this guid and type. The result of File.delete is ignored.
            if (fti != null) {
                mFileTransferDbHelper.delete(taskId, isDownload);
                if (deleteFile) {
                    new File(fti.getFilePath()).delete();
                }
            }
            // A Waiting row is started only when a live task was removed, which frees one slot.
            // The method returns true even when neither a task nor a row was found.
            if (fileTask != null) {
                startWaitingTask();
            }
        } finally {
            mWLock.unlock();
        }
        return true;
    }

    /**
     * 告诉FileManager当前的文传任务状态为完成
     *
     * @param fileGuid 任务guid
     */
    public void finishTask(String fileGuid) {
        // Must be called on the main thread and throws IllegalThreadStateException elsewhere.
        if (!Util.isUiThread()) {
            throw new IllegalThreadStateException("Only run on the main thread.");
        }

        mWLock.lock();
        try {
            // An unknown guid only logs and returns, and no waiting task is started. The return
            // inside try still releases the lock through finally.
            if (!mFileTasks.containsKey(fileGuid)) {
                Logger.w(TAG, "'fileGuid' is not exist: " + fileGuid);
                return;
            } else {
                // Both the task and its handler are dropped before startWaitingTask runs, so the
                // freed slot goes to the next Waiting row.
                mFileTasks.remove(fileGuid);
                mFileHandler.remove(fileGuid);
            }
            startWaitingTask();
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 获取下载服务URL
     *
     * @return 下载服务URL
     */
    public String getDownloadServiceUrl() {
        mRLock.lock();
        try {
            return mDownloadServiceUrl;
        } finally {
            mRLock.unlock();
        }
    }

    /**
     * 获取文件总大小
     *
     * @param fileGUID 文件guid
     * @return 服务器文件大小信息
     */
    public long[] getFileSizeFromServer(String fileGUID) {
        // Sizes come from the download service URL, which is read here without the lock.
        HttpClient httpClient = new HttpClient(mDownloadServiceUrl);
        return getFileSizeFromServer(fileGUID, httpClient);
    }

    /**
     * 获取文件总大小
     *
     * @param fileGUID   文件guid
     * @param httpClient HttpClient
     * @return 服务器文件大小信息
     */
    public long[] getFileSizeFromServer(String fileGUID, HttpClient httpClient) {
        FileDownloadResult fdr = new FileDownloadResult();
        // Passes a new FileDownloadResult to the static query in FileDownloadTask. The meaning of
        // the returned array is defined there.
        return FileDownloadTask.getFileSizeFromServer(fileGUID, httpClient, fdr);
    }

    /**
     * 获取文传任务信息
     *
     * @param guid       任务guid
     * @param isDownload 是否是下载任务
     * @return 任务详情
     */
    public FileTransferItem getFileTransferItem(String guid, boolean isDownload) {
        // Reads straight from the database helper without the read lock, so it shows the stored
        // row even when no live task exists.
        return mFileTransferDbHelper.getFileTransferItem(guid, isDownload);
    }

    /**
     * 获取最大文件任务数
     *
     * @return 最大文件任务数
     */
    public int getMaxFileTaskSize() {
        mRLock.lock();
        try {
            return mMaxFileTaskSize;
        } finally {
            mRLock.unlock();
        }
    }

    /**
     * 根据guid获取文传任务
     *
     * @param guid 任务guid
     * @return Task
     */
    public AbsFileAsyncTask getTask(String guid) {
        mRLock.lock();
        try {
            // Returns the live task object itself, or null when no task for this guid is in
            // memory.
            AbsFileAsyncTask fileTask = mFileTasks.get(guid);
            return fileTask;
        } finally {
            mRLock.unlock();
        }
    }

    /**
     * 获取上传服务URL
     *
     * @return 上传服务URL
     */
    public String getUploadServiceUrl() {
        mRLock.lock();
        try {
            return mUploadServiceUrl;
        } finally {
            mRLock.unlock();
        }
    }

    /**
     * 删除异步线程信息
     *
     * @param fileGuid 异步线程的guid
     */
    public void removeHandler(String fileGuid) {
        // A null or empty guid is ignored.
        if (Util.isNullOrEmpty(fileGuid)) {
            return;
        }

        mWLock.lock();
        try {
            // Removes the stored handler and clears it on a live task, so neither future tasks nor
            // the current one for this guid are given it.
            mFileHandler.remove(fileGuid);
            AbsFileAsyncTask fileTask = mFileTasks.get(fileGuid);
            if (fileTask != null) {
                fileTask.setHandler(null);
            }
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 设置下载服务链接
     *
     * @param downloadServiceUrl 下载服务链接
     */
    public void setDownloadServiceUrl(String downloadServiceUrl) {
        // The field update and the commit both happen under the write lock. commit writes
        // synchronously, and its boolean result is ignored.
        mWLock.lock();
        try {
            mDownloadServiceUrl = downloadServiceUrl;
            SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_CONFIG_DOWNLOAD_URL, downloadServiceUrl);
            editor.commit();
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 设置异步线程的Handler
     *
     * @param fileGuid 异步线程的guid
     * @param handler  Handler
     */
    public void setHandler(String fileGuid, Handler handler) {
        // The handler is stored even when no task is live yet, so a task built later by
        // startWaitingTask or startAllTask picks it up.
        if (Util.isNullOrEmpty(fileGuid)) {
            return;
        }

        mWLock.lock();
        try {
            mFileHandler.put(fileGuid, handler);
            AbsFileAsyncTask asyncTask = mFileTasks.get(fileGuid);
            if (asyncTask != null) {
                asyncTask.setHandler(handler);
            }
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 设置文件最大任务量
     *
     * @param maxFileTaskSize 最大任务量
     */
    public void setMaxFileTaskSize(int maxFileTaskSize) {
        mWLock.lock();
        try {
            // The check runs inside the try, so the exception still releases the lock and the old
            // limit is kept. A lower limit does not stop live tasks; it only affects later starts.
            if (maxFileTaskSize <= 0) {
                throw new IllegalArgumentException("maxFileTaskSize <= 0");
            }
            mMaxFileTaskSize = maxFileTaskSize;
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 设置上传服务链接
     *
     * @param uploadServiceUrl 上传服务链接
     */
    public void setUploadServiceUrl(String uploadServiceUrl) {
        mWLock.lock();
        try {
            mUploadServiceUrl = uploadServiceUrl;
            SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_CONFIG_UPLOAD_URL, mUploadServiceUrl);
            editor.commit();
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 开启所有任务
     */
    public void startAllTask() {
        mWLock.lock();
        try {
            // Free slots are the limit minus the live tasks. Example: limit 5 with 3 live gives 2,
            // so the first two Paused rows start and the rest become Waiting. If the map already
            // exceeds the limit, the value is negative and every Paused row becomes Waiting.
            int taskEmptySize = mMaxFileTaskSize - mFileTasks.size();
            List<FileTransferItem> list = mFileTransferDbHelper.getFileTransferItemList(
                    new FileTaskStatus[]{FileTaskStatus.Paused}, null, -1, -1);
            for (FileTransferItem item : list) {
                if (taskEmptySize > 0) {
                    AbsFileAsyncTask task;
                    if (item.isDownload()) {
                        task = new FileDownloadTask(mApp, item);
                    } else {
                        task = new FileUploadTask(mApp, item);
                    }
                    // Reuses any handler registered earlier for this guid; stopAllTask clears
                    // tasks but keeps handlers.
                    task.setHandler(mFileHandler.get(item.getGuid()));
                    mFileTasks.put(item.getGuid(), task);
                    task.execute();
                    taskEmptySize--;
                } else {
                    mFileTransferDbHelper.update(item.getGuid(), item.isDownload(),
                            FileTaskStatus.Waiting);
                }
            }
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 启动文传任务（提供任务的Handler）
     *
     * @param fti     任务详情
     * @param handler 异步操作的Handler
     * @return 操作结果
     */
    public int startTask(FileTransferItem fti, Handler handler) {
        // Must be called on the main thread and throws IllegalThreadStateException elsewhere.
        if (!Util.isUiThread()) {
            throw new IllegalThreadStateException("Only run on the main thread.");
        }
        boolean isDownload = fti.isDownload();
        String filePath = fti.getFilePath();
        // A download is refused only when the external-storage check fails and the target path
        // does not start with the app's data directory (compared case-insensitively). A path
        // inside the app's own data directory passes without external storage.
        if (isDownload) {
            if (!FileUtil.checkSDCard()
                    && !filePath.toLowerCase().startsWith(mApp.getApplicationInfo().dataDir.toLowerCase())) {
                Logger.w(TAG, "external storage not found: " + filePath);
                return FileRespondCode.DOWNLOAD_ERROR_NOT_FOUND_EXTERNAL_STORAGE;
            }
        } else {
            // An upload source must exist, be a regular file and be non-empty. Each case has its
            // own response code.
            File file = new File(filePath);
            if (!file.exists()) {
                Logger.w(TAG, "file not found: " + filePath);
                return FileRespondCode.UPLOAD_ERROR_FILE_NOT_FOUND;
            } else if (!file.isFile()) {
                Logger.w(TAG, "it is not a file : " + filePath);
                return FileRespondCode.UPLOAD_ERROR_NOT_FILE;
            } else if (file.length() == 0) {
                Logger.w(TAG, "file length is 0: " + filePath);
                return FileRespondCode.UPLOAD_ERROR_FILE_SIZE_IS_ZERO;
            }
        }

        mWLock.lock();
        try {
            String taskId = fti.getGuid();
            // A stored row replaces the caller's item, so the status checks and the queued or
            // started task use the database copy rather than the fields passed in.
            FileTransferItem tempFti = getFileTransferItem(taskId, isDownload);
            if (tempFti != null) {
                fti = tempFti;
            }
            FileTaskStatus fileTaskStatus = fti.getTaskStatus();
            // 处理相同文传任务
            if (mFileTasks.containsKey(taskId) || fileTaskStatus == FileTaskStatus.Running) {
                Logger.i(TAG, "Task is exist: " + taskId);
                return FileRespondCode.ERROR_TASK_DUPLICATE;
            }

            // 处理等待中的任务
            if (fileTaskStatus == FileTaskStatus.Waiting) {
                Logger.i(TAG, "Task is waitting: " + taskId);
                return FileRespondCode.ERROR_TASK_WAITING;
            }

            // 处理超出最大创建任务数量的任务
            if (mFileTasks.size() >= mMaxFileTaskSize) {
                Logger.i(TAG, "Task size(" + mFileTasks.size() + ") is greater than " + mMaxFileTaskSize);
                fti.setStartTime(ServerTimeUtil.getServerTime());
                fti.setUrl(isDownload ? mDownloadServiceUrl : mUploadServiceUrl);
                fti.setTaskStatus(FileTaskStatus.Waiting);
                mFileTransferDbHelper.insert(fti);
                mFileHandler.put(taskId, handler);
                return FileRespondCode.WAITING;
            }

            AbsFileAsyncTask task;
            if (isDownload) {
                task = new FileDownloadTask(mApp, fti);
            } else {
                task = new FileUploadTask(mApp, fti);
            }
            task.setHandler(handler);
            // The task is executed and registered while the write lock is held, so containsTask
            // and getTask on other threads do not see a started task missing from the map.
            task.execute();
            mFileTasks.put(taskId, task);
            mFileHandler.put(taskId, handler);
        } finally {
            mWLock.unlock();
        }

        return FileRespondCode.SUCCESS;
    }

    /**
     * 中断所有任务
     */
    public void stopAllTask() {
        mWLock.lock();
        try {
            // 中断任务列表中的任务
            for (AbsFileAsyncTask task : mFileTasks.values()) {
                if (task != null && !task.isStopped()) {
                    task.stop();
                }
            }
            // 清空任务列表
            mFileTasks.clear();
            // 数据库中自动切换Running和Waiting的任务为Paused状态
            List<FileTransferItem> list = mFileTransferDbHelper.getFileTransferItemList(new FileTaskStatus[]{
                    FileTaskStatus.Running, FileTaskStatus.Waiting}, null, -1, -1);
            // Running and Waiting rows become Paused so startAllTask can resume them later. No
            // waiting task is started because none are left Waiting.
            for (FileTransferItem item : list) {
                mFileTransferDbHelper.update(item.getGuid(), item.isDownload(), FileTaskStatus.Paused);
            }
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 中断文传任务
     *
     * @param fileGuid   任务guid
     * @param isDownload 是否是下载任务
     */
    public void stopTask(String fileGuid, boolean isDownload) {
        mWLock.lock();
        try {
            AbsFileAsyncTask fileTask = mFileTasks.get(fileGuid);
            if (fileTask != null) {
                // The task is stopped only when its type matches isDownload, but the map entry and
                // the handler are removed either way.
                if (!fileTask.isStopped() && ((fileTask) instanceof FileDownloadTask) == isDownload) {
                    fileTask.stop();
                }
                mFileTasks.remove(fileGuid);
                mFileHandler.remove(fileGuid);
            }
            // The row for this guid and type is marked Paused, and startWaitingTask is called even
            // when no live task was found.
            mFileTransferDbHelper.update(fileGuid, isDownload, FileTaskStatus.Paused);
            startWaitingTask();
        } finally {
            mWLock.unlock();
        }
    }
}
