/*
 * Hosts the pull-message processors in a service. onCreate registers each processor from the
 * subclass with the shared dispatcher, which schedules its alarm. Each start command either
 * removes processors by type or copies the user and router settings from the intent into
 * ServiceConfig and DataManager. onDestroy cancels every alarm, clears the stored config, stops
 * logging and kills the process.
 */
package com.lorrirex.common.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorrirex.common.app.ServiceConfig;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.log.Logger;

import java.util.List;

/**
 * 消息推送接收处理服务(请创建独立的进程, 避免多个项目共享一个进程)：
 * <br/>1. 继承该类
 * <br/>2. 在子类的AndroidManifest的<code><application /></code>内声明该服务
 */
public abstract class BaseMessageService extends Service {

    public static final String KEY_REMOVE_PROCESSOR_TYPE_LSIT = "REMOVE_PROCESSOR_TYPE_LSIT";
    private static final String TAG = "BaseMessageService";
    private MessageDispatcher mMessageDispatcher = null;

    /**
     * Each setting present in the intent replaces the stored one, and missing extras keep the
     * stored value. The user id and dynamic key are then pushed to DataManager either way.
     */
    private void init(Intent intent) {
        DataManager dataManager = DataManager.getInstance();
        ServiceConfig config = ServiceConfig.getInstance(this);

        if (intent.hasExtra(GCMConsts.KEY_CONFIG_USER_ID)) {
            config.setUserId(intent.getStringExtra(GCMConsts.KEY_CONFIG_USER_ID));
        }
        dataManager.setUserId(config.getUserId());

        if (intent.hasExtra(GCMConsts.KEY_CONFIG_DYNAMIC_KEY)) {
            config.setDynamicKey(intent.getStringExtra(GCMConsts.KEY_CONFIG_DYNAMIC_KEY));
        }
        dataManager.setDynamicKey(config.getDynamicKey());

        if (intent.hasExtra(GCMConsts.KEY_CONFIG_ROUTER_IP)) {
            config.setRouterIP(intent.getStringExtra(GCMConsts.KEY_CONFIG_ROUTER_IP));
        }

        if (intent.hasExtra(GCMConsts.KEY_CONFIG_ROUTER_PORT)) {
            config.setRouterPort(intent.getIntExtra(GCMConsts.KEY_CONFIG_ROUTER_PORT, 0));
        }
    }

    private void removeProcessor(Intent intent) {
        Logger.d(TAG, "remove processor");
        // A missing or empty list removes nothing; an unknown type is ignored by the dispatcher.
        List<String> typeList = intent.getStringArrayListExtra(KEY_REMOVE_PROCESSOR_TYPE_LSIT);
        if (null != typeList && !typeList.isEmpty()) {
            for (String type : typeList) {
                mMessageDispatcher.remove(type);
            }
        }
    }

    /**
     * @return 消息请求处理器列表
     */
    protected abstract List<BaseMessageProcessor> getMessageProcessorList();

    /**
     * 在终止此服务之前调用
     */
    public void onBeforeDestroy() {

    }

    /**
     * 在终止此服务之后调用
     */
    public void onAfterDestory() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");

        // The dispatcher is a process-wide singleton, so processors added here outlive this
        // service object until onDestroy clears them.
        mMessageDispatcher = MessageDispatcher.getInstance(this);
        List<BaseMessageProcessor> processorList = getMessageProcessorList();
        if (null != processorList && !processorList.isEmpty()) {
            for (BaseMessageProcessor processor : processorList) {
                mMessageDispatcher.add(processor);
            }
        }
    }

    /**
     * Final, so subclasses hook in through onBeforeDestroy and onAfterDestory. killProcess ends
     * the process, so all cleanup has to happen before it.
     */
    @Override
    public final void onDestroy() {
        onBeforeDestroy();

        super.onDestroy();

        onAfterDestory();

        Logger.d(TAG, "onDestroy");

        ServiceConfig.getInstance(this).clear();
        mMessageDispatcher.clear();

        Logger.stop();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Removal and configuration are exclusive: an intent carrying the removal list is not also
        // used for configuration.
        if (intent.hasExtra(KEY_REMOVE_PROCESSOR_TYPE_LSIT)) {
            removeProcessor(intent);
        } else {
            init(intent);
        }
        return Service.START_NOT_STICKY;
    }
}
