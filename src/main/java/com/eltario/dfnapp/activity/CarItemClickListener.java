/*
 * Opens a web page for the tapped promotion, built from the row's ACTIVITYDESC text wrapped in
 * html tags.
 */
package com.eltario.dfnapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.carrental.CarActivity;
import com.eltario.dfnapp.util.Navigator;

import java.util.HashMap;

/*ListView点击监听*/
final class CarItemClickListener implements AdapterView.OnItemClickListener {
	final CarActivity activity;

	CarItemClickListener(CarActivity carActivity) {
		activity = carActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (activity.adapter == null) {
			return;
		} else {
			int len = activity.adapter.getCount();
			// Positions are shifted by one against the adapter, so position 0 is ignored; with 3
			// items, positions 1 to 3 read adapter indexes 0 to 2.
			if (position > 0 && position <= len) {
				HashMap tagMap = activity.adapter.getMap(position - 1);
				if (tagMap != null) {
					// 通过系统的方法打开对应的页面进行对应的操作
					Intent intent = new Intent();
					intent.setClass(activity.context, WebViewActivity.class);
					intent.putExtra("intentextra_nametag", R.string.car_activity_item_title);
					intent.putExtra("intentextra_nametag2", 2);
					// The page content is not loaded from a URL but passed as an HTML string
					// extra, with a title resource and a tag value of 2.
					intent.putExtra("intentextra_msg",
							"<html>"
									+ tagMap.get("ACTIVITYDESC")
											.toString() + "</html>");
					Navigator
							.openWebView(activity.application, activity.context, intent);
				}
			}
		}
	}
}
