/*
 * Caches a message row's title, unread marker, time and content views.
 */
package com.eltario.dfnapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class NotificationHolder {
	public TextView title;
	public ImageView readIcon;
	public TextView createTime;
	public TextView content;
}
