/*
 * Pull handling for the extended-warranty list, following the same pattern as the renewal
 * listener. Each gesture writes the current time into the refresh header's last-updated label,
 * then starts a GetInsureExtendTask through the activity, built from the activity's list view,
 * footer, adapter and shared dataList. Pull-down passes 0 as the last argument and pull-up passes
 * 1.
 */
package com.eltario.dfnapp.activity.nyanbao;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.eltario.dfnapp.task.GetInsureExtendTask;

/**
 * 滑动监听
 * 
 *
 */
final class BussinessInsureExtendRefreshListener implements OnRefreshListener2 {

	final BussinessInsureExtendActivity activity;

	BussinessInsureExtendRefreshListener(BussinessInsureExtendActivity activity) {
		this.activity = activity;
	}

	/**
	 * 下拉刷新事件
	 */
	@Override
	public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
		String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// The label is set before the task starts, so it records when the pull began rather than
		// when data arrived.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		activity.executeTask(new GetInsureExtendTask(activity, activity.application, activity.listView,
				activity.footerView, activity.adapter, activity.dataList, 0));
	}

	/**
	 * 上拉刷新事件
	 */
	@Override
	public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
		String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		activity.executeTask(new GetInsureExtendTask(activity, activity.application, activity.listView,
				activity.footerView, activity.adapter, activity.dataList, 1));
	}

}
