/*
 * Reacts to pull gestures on the booking list by stamping the current time as the last-updated
 * label and starting an AgencyBookingInfoTask through the activity. Both directions pass the same
 * list, footer, adapter and data list. They differ only in the final argument, which is 0 for a
 * pull down and 1 for a pull up.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.eltario.dfnapp.task.AgencyBookingInfoTask;

/**
 * 下拉刷新上拉刷新监听器
 */
final class AgencyBookingRefreshListener implements OnRefreshListener2 {
	/**
	 * Source of the application, list view, footer, adapter and data list handed to each new task.
	 */
	final AgencyBookingInfoActivity activity;

	AgencyBookingRefreshListener(AgencyBookingInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Formats the current time with date, year and time, abbreviated, in the device locale.
		String updateTime = DateUtils.formatDateTime(
				activity.getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
		activity.executeTask(new AgencyBookingInfoTask(activity,
				activity.application, activity.listView, activity.footerView,
				activity.adapter, activity.dataList, 0));
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
		String updateTime = DateUtils.formatDateTime(
				activity.getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
		activity.executeTask(new AgencyBookingInfoTask(activity,
				activity.application, activity.listView, activity.footerView,
				activity.adapter, activity.dataList, 1));
	}
}
