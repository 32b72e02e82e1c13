/*
 * Handles the timed pull broadcast. It builds the router endpoint from ServiceConfig, then on a
 * pool thread looks up the processor by the type in the intent, sends its request data over HTTP
 * and broadcasts the outcome to the processor's notify action. On success the result extra is the
 * parsed list of message strings; on any failure it is the raw result, possibly null, with a false
 * success flag.
 */
package com.lorrirex.common.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrirex.common.app.ServiceConfig;
import com.lorrirex.common.core.ThreadPool;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.net.http.HttpClient;
import com.lorrirex.common.util.Util;

import java.util.ArrayList;

public class MessageReceiver extends BroadcastReceiver {

    private static final String TAG = "MessageReceiver";

    private static final int WAIT_TIME = 1000;

    public MessageReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        String action = intent.getAction();
        Logger.d(TAG, action);

        // Broadcasts with any other action are ignored.
        if (GCMConsts.ACTION_TIMING_PULL_MESSAGE.equalsIgnoreCase(action)) {
            ServiceConfig config = ServiceConfig.getInstance(context);
            String endpoint = "http://" + config.getRouterIP() + ":" + config.getRouterPort() + "/LYAPPServer/WSDLServices";
            if (Util.isNullOrEmpty(endpoint)) {
                Logger.d(TAG, "Router endpoint is null or empty.");
                return;
            }
            // The network call runs on ThreadPool because onReceive runs on the main thread.
            ThreadPool.queueWork(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Waits WAIT_TIME, 1 second, before the lookup; an interrupt only cuts the
                        // wait short.
                        Thread.sleep(WAIT_TIME);
                    } catch (InterruptedException ignored) {
                    }

                    String type = intent.getStringExtra(GCMConsts.KEY_PROCESSOR_TYPE);
                    BaseMessageProcessor processor = MessageDispatcher.getInstance(context).get(type);
                    // No request is made when the dispatcher holds no processor for the type, for
                    // example after remove.
                    if (null == processor) {
                        Logger.i(TAG, "Processor not found: " + type);
                        return;
                    }

                    String notifyAction = processor.getNotifyAction();
                    // The action is read from the processor again here, not from the intent extra,
                    // so an empty value can skip this round.
                    if (Util.isNullOrEmpty(notifyAction)) {
                        Logger.i(TAG, "Processor's action is null or empty: " + type);
                        return;
                    }

                    DataResult result;
                    // A thrown exception is logged and turned into a null result, which is then
                    // reported as a failure.
                    try {
                        result = new HttpClient(endpoint).send(processor.getRequestData());
                    } catch (Exception e) {
                        result = null;
                        Logger.e(TAG, "Processor type: " + type, e);
                    }

                    boolean success = false;
                    Intent sendIntent = new Intent(notifyAction);
                    // setPackage limits the result broadcast to receivers in this app's package.
                    sendIntent.setPackage(context.getPackageName());

                    // Success needs both the transport and business codes to be 0000 and a body
                    // that parses as a JSON array.
                    if (null != result && "0000".equalsIgnoreCase(result.getErrorCode())
                            && "0000".equalsIgnoreCase(result.getBusinessErrorCode())) {
                        ArrayList<String> msgs = null;
                        try {
                            msgs = (ArrayList<String>) JsonUtil.getJsonObjectMapper().readValue(result.getResult(), ArrayList.class);
                        } catch (Exception e) {
                            Logger.w(TAG, "Processor type: " + type + ", Failed to read json: " + result.getResult(), e);
                        }
                        if (null != msgs) {
                            sendIntent.putExtra(GCMConsts.KEY_PROCESSOR_RESULT, msgs);
                            success = true;
                        } else {
                            Logger.w(TAG, "Processor type: " + type + ", msgs is null.");
                        }
                    } else {
                        Logger.w(TAG, "Processor type: " + type + ", Request failed: " + result);
                    }
                    // On failure the extra holds the DataResult itself or null, so listeners check
                    // KEY_PROCESSOR_IS_SUCCESS before reading it.
                    if (!success) {
                        sendIntent.putExtra(GCMConsts.KEY_PROCESSOR_RESULT, result);
                    }
                    sendIntent.putExtra(GCMConsts.KEY_PROCESSOR_IS_SUCCESS, success);

                    context.sendBroadcast(sendIntent);
                }
            });
        }
    }
}
