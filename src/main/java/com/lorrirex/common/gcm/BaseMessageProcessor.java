/*
 * Defines one kind of timed pull request. Subclasses give a type, a schedule, a notify action and
 * the request data, and the constructor turns the type and action into the broadcast PendingIntent
 * that the dispatcher schedules.
 */
package com.lorrirex.common.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorrirex.common.data.DataParam;

/**
 * GCM推送消息处理器
 */
public abstract class BaseMessageProcessor {

    private PendingIntent mPullPendingIntent;
    private Context mContext;

    /**
     * getType and getNotifyAction are called from this constructor, before subclass fields are
     * set. The request code is the type's hash and FLAG_UPDATE_CURRENT is used, so processors with
     * one type share one PendingIntent whose extras are replaced.
     */
    public BaseMessageProcessor(Context context) {
        mContext = context;
        Intent intent = new Intent(GCMConsts.ACTION_TIMING_PULL_MESSAGE);
        intent.putExtra(GCMConsts.KEY_PROCESSOR_TYPE, getType());
        intent.putExtra(GCMConsts.KEY_PROCESSOR_NOTIFY_ACTION, getNotifyAction());
        mPullPendingIntent = PendingIntent.getBroadcast(mContext, getType().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * @return 第一次请求的时刻(在现实时间上的时间戳)
     */
    public abstract long getTriggerAtMillis();

    /**
     * @return 每次请求的间隔时间, 单位: 毫秒
     */
    public abstract long getIntervalMillis();

    public final Context getContext() {
        return mContext;
    }

    /**
     * @return 请求处理器类型
     */
    public abstract String getType();

    /**
     * 每次定时时被调用, 返回为空或者空字符串, 则该请求忽略
     *
     * @return 请求结果通知广播的action, 结果数据可用：{@link GCMConsts#KEY_PROCESSOR_RESULT}, 是否读取成功可用：{@link GCMConsts#KEY_PROCESSOR_IS_SUCCESS}
     */
    public abstract String getNotifyAction();

    /**
     * 每次定时时被调用
     *
     * @return 请求数据
     */
    public abstract DataParam getRequestData();

    public final PendingIntent getPullPendingIntent() {
        return mPullPendingIntent;
    }


}
