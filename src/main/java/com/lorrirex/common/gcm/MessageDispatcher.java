/*
 * Keeps a process-wide map from processor type to processor and ties each entry to a repeating
 * alarm. add stores the processor and schedules its pull intent, while remove and clear drop
 * entries and cancel their alarms. The receiver looks processors up by the type carried in the
 * alarm's intent.
 */
package com.lorrirex.common.gcm;

import android.app.AlarmManager;
import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

class MessageDispatcher {

    private AlarmManager mAlarmManager;
    private volatile static MessageDispatcher mInstance = null;
    private Context mContext;
    private ConcurrentHashMap mMessageProcessorMap;

    private MessageDispatcher(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mMessageProcessorMap = new ConcurrentHashMap();
    }

    /**
     * Double-checked locking on the volatile field creates a single instance per process; it keeps
     * the application context, not the caller's.
     */
    public static MessageDispatcher getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MessageDispatcher.class) {
                if (mInstance == null) {
                    mInstance = new MessageDispatcher(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public void add(BaseMessageProcessor processor) {
        // A second add with the same type replaces the map entry. The alarm is inexact and
        // RTC_WAKEUP, so it may fire later than the interval and wakes the device.
        mMessageProcessorMap.put(processor.getType(), processor);
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, processor.getTriggerAtMillis(), processor.getIntervalMillis(), processor.getPullPendingIntent());
    }

    public void clear() {
        // The values are copied out before clearing so their alarms can still be cancelled. The
        // null check covers array slots left empty if the map shrank between size and toArray.
        BaseMessageProcessor[] processors = new BaseMessageProcessor[mMessageProcessorMap.size()];
        mMessageProcessorMap.values().toArray(processors);
        mMessageProcessorMap.clear();
        for (BaseMessageProcessor processor : processors) {
            if (null != processor) {
                mAlarmManager.cancel(processor.getPullPendingIntent());
            }
        }
    }

    public BaseMessageProcessor get(String type) {
        return (BaseMessageProcessor) mMessageProcessorMap.get(type);
    }

    public Context getContext() {
        return mContext;
    }

    public void remove(String type) {
        BaseMessageProcessor aProcessor = (BaseMessageProcessor) mMessageProcessorMap.remove(type);
        if (null != aProcessor) {
            mAlarmManager.cancel(aProcessor.getPullPendingIntent());
        }
    }
}
