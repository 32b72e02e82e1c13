/*
 * Holds the action and extra-key names shared by the message service, its processors, the
 * dispatcher's alarms and the receiver's result broadcast.
 */
package com.lorrirex.common.gcm;

public class GCMConsts {

    /**
     * Action of the alarm broadcast that MessageReceiver handles to run a processor's request.
     */
    public static final String ACTION_TIMING_PULL_MESSAGE = "com.lorrirex.app.action.TIMING_PULL_MESSAGE";
    public static final String KEY_CONFIG_USER_ID = "USER_ID";
    public static final String KEY_CONFIG_DYNAMIC_KEY = "DYNAMIC_KEY";
    public static final String KEY_CONFIG_ROUTER_IP = "ROUTER_IP";
    public static final String KEY_CONFIG_ROUTER_PORT = "ROUTER_PORT";
    public static final String KEY_KEEP_GCM_SERVICE = "KEEP_GCM_SERVICE";
    public static final String KEY_PROCESSOR_TYPE = "PROCESSOR_TYPE";
    public static final String KEY_PROCESSOR_NOTIFY_ACTION = "PROCESSOR_NOTIFY_ACTION";
    public static final String KEY_PROCESSOR_RESULT = "PROCESSOR_RESULT";
    public static final String KEY_PROCESSOR_IS_SUCCESS = "PROCESSOR_IS_SUCCESS";
}
