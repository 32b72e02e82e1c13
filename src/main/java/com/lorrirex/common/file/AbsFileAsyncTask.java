/*
 * Base for file transfer AsyncTasks that carries the transfer item, a context, a reporting Handler
 * and a running flag. A task starts out running, and stop or setRunning ends the loop that polls
 * isRunning. Progress goes to whatever Handler setHandler last stored, which may be null until it
 * is called.
 */
package com.lorrirex.common.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * 文件传输异步任务的基类
 * <p>
 * 参数：无；结果：任务结束时已传输的块数。任务创建后处于运行状态，stop()后停止，
 * 子类的传输循环以isRunning()为条件；进度等消息发给setHandler()设置的Handler。
 * </p>
 */
public abstract class AbsFileAsyncTask extends AsyncTask<String, Void, Integer> {

    /**
     * Context
     */
    private Context mContext;
    /**
     * 文件传输任务
     */
    private FileTransferItem mFileTransferItem;
    /**
     * 接收任务消息的Handler
     */
    private volatile Handler mHandler;
    /**
     * 是否运行中
     */
    private volatile boolean mRunning = true;

    /**
     * 构造函数
     *
     * @param context          Context
     * @param fileTransferItem 文件传输任务
     */
    public AbsFileAsyncTask(Context context, FileTransferItem fileTransferItem) {
        mContext = context;
        mFileTransferItem = fileTransferItem;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * 获取任务guid（即文件guid）
     *
     * @return 任务guid
     */
    public String getFileGuid() {
        // Reads the guid from the item given to the constructor, so that item must not be null.
        return mFileTransferItem.getGuid();
    }

    public FileTransferItem getFileTransferItem() {
        return mFileTransferItem;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isStopped() {
        return !mRunning;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    protected void setRunning(boolean running) {
        mRunning = running;
    }

    /**
     * 停止任务，传输循环在当前块结束后退出
     */
    public void stop() {
        // The flag is volatile, so a stop requested on another thread is seen by the thread
        // running the transfer without extra locking.
        mRunning = false;
    }
}
