/*
 * Configures the periodic message pull that BaseMessageProcessor runs. It builds the request for
 * up to 10 messages for the current user and device, sent with server code 1011 and function code
 * 10110001. It also names the broadcast action under which results reach DfnappBroadcastReceiver.
 * Timing and type are fixed constants.
 */
package com.eltario.dfnapp.gcm;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.app.ServiceConfig;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataParam;
import com.lorrirex.common.data.RouterDataParam;
import com.lorrirex.common.gcm.BaseMessageProcessor;

import java.util.HashMap;
import java.util.Map;

public final class PullMessageProcessor extends BaseMessageProcessor {
	public PullMessageProcessor(Context context) {
		super(context);
	}

	@Override
	public final long getIntervalMillis() {
		// 480000 ms is 8 minutes.
		return 480000L;
	}

	@Override
	public final String getNotifyAction() {
		return "com.lorrirex.app.action.dfnapp.PULL_MSG";
	}

	@Override
	public final DataParam getRequestData() {
		BaseApplication application = (BaseApplication) getContext().getApplicationContext();
		ServiceConfig serviceConfig = ServiceConfig.getInstance(application);
		Map params = new HashMap();
		params.put("user_id", serviceConfig.getUserId());
		// The device type's numeric value is sent as a string, as are all the other parameters.
		params.put("device_type", String.valueOf(application.getDeviceType().value()));
		params.put("device_token", DataManager.getInstance().getDeviceToken());
		params.put("number", "10");
		RouterDataParam data = new RouterDataParam();
		data.setParams(params);
		data.setServerCode("1011");
		data.setFounctionCode("10110001");
		return data;
	}

	@Override
	public final long getTriggerAtMillis() {
		// 10 * 1000 gives 10000 ms.
		return 10 * 1000;
	}

	@Override
	public final String getType() {
		return "01";
	}
}
