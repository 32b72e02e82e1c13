/*
 * Handles the pull-message broadcast whose action matches PullMessageProcessor's notify action,
 * ignoring case. On a failed pull it logs the DataResult and, for business error code 10080006
 * while the user is logged in and online, starts a ReloginTask. On a successful pull it turns the
 * list of message strings into one auto-cancelling notification. The bracketed tag of the first
 * message picks the activity it opens. Any exception during handling is caught and logged, so a
 * malformed extra does not crash the receiver.
 */
package com.eltario.dfnapp.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.NewestActionInfoActivity;
import com.eltario.dfnapp.activity.NotifycationCenterActivity;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;

public class DfnappBroadcastReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		// Any other action skips all handling.
		boolean isPull = "com.lorrirex.app.action.dfnapp.PULL_MSG".equalsIgnoreCase(intent.getAction());
		
		try {
			if(isPull) {
				boolean isSuccess = intent.getBooleanExtra("PROCESSOR_IS_SUCCESS", false);
				if(!isSuccess) {
					DataResult result = (DataResult) intent.getSerializableExtra("PROCESSOR_RESULT");
					Logger.e("DfnappBroadcastReceiver", "消息拉取失败: " + result);

					// Only this business error code triggers a re-login. Other failures, and a
					// null result, are only logged.
					if(result != null && result.getBusinessErrorCode() != null && result.getBusinessErrorCode().equalsIgnoreCase("10080006")) {
						DfnApplication application = DfnApplication.getApp();
						if(application.isLoggedIn() && application.isNetworkConnected()) {
							// executeOnExecutor exists from API 11, hence the version check and
							// the NewApi suppression. Older devices fall back to plain execute.
							if (Build.VERSION.SDK_INT >= 11) {
								new ReloginTask(this, context, application).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								new ReloginTask(this, context, application).execute();
							}
						}
					}
				} else {
					ArrayList<String> list = (ArrayList<String>) intent.getSerializableExtra("PROCESSOR_RESULT");
					
					if(list.size() > 0) {
						NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification();
						notification.icon = R.drawable.ic_launcher;
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						Intent intentN = new Intent();
						String title = context.getResources().getString(R.string.app_name);
						// Example: for "[活动]text", indexOf("]") is 3, so tag is "[活动]" and the
						// body starts at index 4. A message with no "]" gives an empty tag, and
						// its whole text becomes the ticker.
						String tag = list.get(0).substring(0, list.get(0).indexOf("]") + 1);
						String ticker = "";
						if(list.size() > 1) {
							// With 3 pending messages the ticker reads "您有3条未读消息". With one
							// message it is that message's text after the tag.
							ticker =  "您有" + list.size() + "条未读消息";
						} else {
							ticker = list.get(0).substring(list.get(0).indexOf("]") + 1);
						}
						
						// Only the first message's tag decides the target, even when several
						// messages are pending.
						if(tag.equals("[活动]")) {
							intentN.setClass(context, NewestActionInfoActivity.class);
						} else {
							intentN.setClass(context, NotifycationCenterActivity.class);
						}
						
						notification.tickerText = ticker;
						notification.setLatestEventInfo(context, title, ticker, PendingIntent.getActivity(context, 0, intentN, 0));
						// The fixed id 0 makes each new pull replace the previous notification
						// instead of adding another.
						mNotificationManager.notify(0, notification);
					}
				}
			}
		} catch(Exception e) {
			Logger.e("DfnappBroadcastReceiver", e.getMessage());
		}
	}
}
