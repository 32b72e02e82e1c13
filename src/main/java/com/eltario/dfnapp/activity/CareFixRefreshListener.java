/*
 * Handles both pull gestures on the booking list. Each gesture stamps the current time as the
 * last-updated label and starts a CareFixBookingInfoTask through the activity. The task gets the
 * activity's shared list view, footer, adapter, items and booking type. The two gestures differ
 * only in the mode passed: 0 for pull-down and 1 for pull-up.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eltario.dfnapp.task.CareFixBookingInfoTask;

final class CareFixRefreshListener implements
		PullToRefreshBase.OnRefreshListener2 {
	final CareFixBookingInfoActivity activity;

	CareFixRefreshListener(CareFixBookingInfoActivity fixBookingInfoActivity) {
		activity = fixBookingInfoActivity;
	}

	// 加载方式：0 下拉刷新，1 上拉加载
	private void doPullDown(PullToRefreshBase refreshView){
		String label = DateUtils.formatDateTime(activity.getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
		// Mode 0 with the shared items list, so the task works on the same data the adapter shows.
		activity.executeTask(new CareFixBookingInfoTask(activity, activity.application,
				activity.pullToRefreshList, activity.footerView, activity.adapter,
				activity.items, 0,activity.bookingType));
	}
	
	/**
	 * Same as doPullDown except that the task is started with mode 1.
	 */
	private void doPullUp(PullToRefreshBase refreshView){
		String label = DateUtils.formatDateTime(activity.getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
		activity.executeTask(new CareFixBookingInfoTask(activity, activity.application,
				activity.pullToRefreshList, activity.footerView, activity.adapter,
				activity.items, 1,activity.bookingType));
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
		doPullDown(refreshView);
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
		doPullUp(refreshView);
	}
}
