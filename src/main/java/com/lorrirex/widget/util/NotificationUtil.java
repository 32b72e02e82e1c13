/*
 * Builds and posts a single app notification that opens a given activity class when tapped. Every
 * public getNotification and showNotification overload funnels into a showNotificationInner, which
 * fills the Notification through getNotificationInner, posts it under the shared mNotificationId
 * and sets mShowed; getNotification also returns the posted object. The manager and the id are
 * created together on first use from the application context, which must be a BaseApplication.
 * Because the id is fixed per application, each new notification replaces the previous one, and
 * cancelNotification removes it only if one was posted since the last cancel.
 */
package com.lorrirex.widget.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.util.Util;

public class NotificationUtil {

	/**
	 * Created lazily under the class lock in getNotificationManager; volatile so the
	 * double-checked null test sees a fully assigned reference.
	 */
	private static volatile NotificationManager mNotificationManager;

	/**
	 * Hash of the application name, assigned in getNotificationManager; it stays 0 until a
	 * notification has first been shown, so getNotificationId returns 0 before then.
	 */
	private static int mNotificationId;

	/**
	 * True from a post until cancelNotification runs; a notification dismissed by the user or by
	 * auto-cancel does not reset it.
	 */
	private static volatile boolean mShowed = false;

	/**
	 * Does nothing, and makes no manager lookup, when nothing has been posted since the last
	 * cancel.
	 */
	public static void cancelNotification(Context context) {
		if(mShowed){
			getNotificationManager(context).cancel(mNotificationId);
			mShowed = false;
		}
	}

	/**
	 * 获得一个notification对象，并显示
	 */
	public static Notification getNotification(Context context, Class clazz,
			int icon, CharSequence tickerText, RemoteViews contentView) {
		Notification notification = new Notification();
		showNotificationInner(context, clazz, notification, icon, tickerText,
				contentView, Intent.FLAG_ACTIVITY_SINGLE_TOP, null);
		return notification;
	}

	/**
	 * 获得一个notification对象，并显示；点击时会清除目标Activity之上的所有Activity
	 */
	public static Notification getNotification(Context context, Class clazz,
			int icon, CharSequence tickerText, RemoteViews contentView,
			Bundle bundle) {
		// Overloads taking a Bundle always choose the clear-top route, even when the bundle is
		// null; those without one use single-top.
		Notification notification = new Notification();
		showNotificationInner(context, clazz, notification, icon, tickerText,
				contentView, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
		return notification;
	}

	/**
	 * 获得一个notification对象，并显示
	 */
	public static Notification getNotification(Context context, Class clazz,
			int icon, CharSequence tickerText, CharSequence contentTitle,
			CharSequence contentText) {
		Notification notification = new Notification();
		showNotificationInner(context, clazz, notification, icon, tickerText,
				contentTitle, contentText, Intent.FLAG_ACTIVITY_SINGLE_TOP, null);
		return notification;
	}

	/**
	 * 获得一个notification对象，并显示；点击时会清除目标Activity之上的所有Activity
	 */
	public static Notification getNotification(Context context, Class clazz,
			int icon, CharSequence tickerText, CharSequence contentTitle,
			CharSequence contentText, Bundle bundle) {
		Notification notification = new Notification();
		showNotificationInner(context, clazz, notification, icon, tickerText,
				contentTitle, contentText, Intent.FLAG_ACTIVITY_CLEAR_TOP,
				bundle);
		return notification;
	}

	public static int getNotificationId() {
		return mNotificationId;
	}
	
	/**
	 * 在当前的Context中初始化一个notification，但是不会进行显示处理，需要添加到NotificationManager中去显示
	 * 
	 * @param context
	 * @param clazz
	 * @param notification
	 * @param icon
	 * @param tickerText
	 * @param contentView
	 * @param launchMode
	 */
	private static void getNotificationInner(Context context, Class clazz,
			Notification notification, int icon, CharSequence tickerText,
			RemoteViews contentView, int launchMode, Bundle bundle) {
		notification.icon = icon;
		notification.tickerText = tickerText;
		// Flags are OR-ed onto whatever the passed Notification already carries, while defaults is
		// overwritten.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间，毫秒

		Intent notificationIntent = new Intent(context, clazz);
		// Only an exact FLAG_ACTIVITY_SINGLE_TOP selects single-top; any other launchMode gives
		// clear-top plus single-top, and only then is the bundle attached, after
		// NEW_INTENT_NEED_RESET is set to true in the caller's own bundle object.
		if (launchMode == Intent.FLAG_ACTIVITY_SINGLE_TOP) {
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (bundle != null) {
				bundle.putBoolean("NEW_INTENT_NEED_RESET", true);
				notificationIntent.putExtras(bundle);
			}
		}
		// This custom-layout variant sets no when timestamp and no title or text.
		notification.contentView = contentView;
		// Request code 0 with FLAG_UPDATE_CURRENT: PendingIntents for the same activity class
		// match regardless of extras, so a later notification replaces the extras of an earlier
		// pending one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
	}
	/**
	 * 在当前的Context中初始化一个notification，但是不会进行显示处理，需要添加到NotificationManager中去显示
	 * 
	 * @param context
	 * @param clazz
	 * @param notification
	 * @param icon
	 * @param tickerText
	 * @param contentTitle
	 * @param contentText
	 * @param launchMode
	 */
	private static void getNotificationInner(Context context, Class clazz,
			Notification notification, int icon, CharSequence tickerText,
			CharSequence contentTitle, CharSequence contentText,
			int launchMode, Bundle bundle) {
		notification.icon = icon;
		notification.tickerText = tickerText;
		// when 使用的是系统时间
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间，毫秒

		Intent notificationIntent = new Intent(context, clazz);
		if (launchMode == Intent.FLAG_ACTIVITY_SINGLE_TOP) {
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (bundle != null) {
				bundle.putBoolean("NEW_INTENT_NEED_RESET", true);
				notificationIntent.putExtras(bundle);
			}
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Title, text and tap intent are applied together through setLatestEventInfo, which needs
		// the PendingIntent built first.
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
	}
	
	private static NotificationManager getNotificationManager(Context context) {
		if (mNotificationManager == null) {
			synchronized (NotificationUtil.class) {
				if (mNotificationManager == null) {
					mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// The cast throws ClassCastException unless the application object is a
					// BaseApplication; since String.hashCode is fixed by its contents, the same
					// application name always yields the same id.
					BaseApplication application = (BaseApplication) context
							.getApplicationContext();
					mNotificationId = application.getName().hashCode();
				}
			}
		}
		return mNotificationManager;
	}

	public static void showNotification(Activity activity) {
		BaseApplication application = (BaseApplication) activity
				.getApplicationContext();
		Bundle bundle = null;
		Activity rootActivity = activity;
		// Walks to the topmost parent activity; the notification reopens that class with that
		// activity's current intent extras, or with none when it has no intent or no extras.
		Activity parent = rootActivity.getParent();
		while (parent != null) {
			rootActivity = parent;
			parent = rootActivity.getParent();
		}
		Intent intent = rootActivity.getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
		}
		String title = application.getName();
		int icon = application.getIcon();
		String contentText = application.getUserText();
		// With user text, it becomes the content title and the app name the content text;
		// otherwise the app name is the title and the text is empty. The ticker is null either
		// way, and the Bundle overload means a clear-top launch.
		if (Util.isNullOrEmpty(contentText)) {
			showNotification(activity, rootActivity.getClass(), icon, null,
					title, "",bundle);
		} else {
			showNotification(activity, rootActivity.getClass(), icon, null,
					contentText, title,bundle);
		}
	}

	/**
	 * 在当前的Context中初始化一个notification，并显示
	 * 
	 * @param context
	 * @param clazz
	 * @param icon
	 * @param tickerText
	 * @param contentView
	 */
	public static void showNotification(Context context, Class clazz, int icon,
			CharSequence tickerText, RemoteViews contentView) {
		Notification notification = new Notification();
		showNotificationInner(context, clazz, notification, icon, tickerText,
				contentView, Intent.FLAG_ACTIVITY_SINGLE_TOP, null);
	}

	/**
	 * 在当前的Context中初始化一个notification，并显示
	 * 
	 * @param context
	 * @param clazz
	 * @param icon
	 * @param tickerText
	 * @param contentView
	 */
	public static void showNotification(Context context, Class clazz, int icon,
			CharSequence tickerText, RemoteViews contentView, Bundle bundle) {
		Notification notification = new Notification();
		showNotificationInner(context, clazz, notification, icon, tickerText,
				contentView, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
	}

	/**
	 * 在当前的Context中初始化一个notification，并显示
	 * 
	 * @param context
	 * @param clazz
	 * @param icon
	 * @param tickerText
	 * @param contentTitle
	 * @param contentText
	 */
	public static void showNotification(Context context, Class clazz, int icon,
			CharSequence tickerText, CharSequence contentTitle,
			CharSequence contentText) {
		Notification notification = new Notification();
		showNotificationInner(context, clazz, notification, icon, tickerText,
				contentTitle, contentText, Intent.FLAG_ACTIVITY_SINGLE_TOP, null);
	}

	/**
	 * 在当前的Context中初始化一个notification，并显示
	 * 
	 * @param context
	 * @param clazz
	 * @param icon
	 * @param tickerText
	 * @param contentTitle
	 * @param contentText
	 */
	public static void showNotification(Context context, Class clazz, int icon,
			CharSequence tickerText, CharSequence contentTitle,
			CharSequence contentText, Bundle bundle) {
		Notification notification = new Notification();
		showNotificationInner(context, clazz, notification, icon, tickerText,
				contentTitle, contentText, Intent.FLAG_ACTIVITY_CLEAR_TOP,
				bundle);
	}

	/**
	 * 在当前的Context中初始化一个notification，并显示
	 * 
	 * @param context
	 * @param clazz
	 * @param icon
	 * @param tickerText
	 * @param contentView
	 * @param launchMode
	 */
	private static void showNotificationInner(Context context, Class clazz,
			Notification notification, int icon, CharSequence tickerText,
			RemoteViews contentView, int launchMode, Bundle bundle) {
		getNotificationInner(context, clazz, notification, icon, tickerText,
				contentView, launchMode, bundle);
		// mShowed is set only after notify returns, so a failure while building or posting leaves
		// it unchanged.
		getNotificationManager(context).notify(mNotificationId,
				notification);
		mShowed = true;
	}

	/**
	 * 在当前的Context中初始化一个notification，并显示
	 * 
	 * @param context
	 * @param clazz
	 * @param icon
	 * @param tickerText
	 * @param contentTitle
	 * @param contentText
	 * @param launchMode
	 */
	private static void showNotificationInner(Context context, Class clazz,
			Notification notification, int icon, CharSequence tickerText,
			CharSequence contentTitle, CharSequence contentText,
			int launchMode, Bundle bundle) {
		getNotificationInner(context, clazz, notification, icon, tickerText,
				contentTitle, contentText, launchMode, bundle);
		getNotificationManager(context).notify(mNotificationId,
				notification);
		mShowed = true;
	}

}
