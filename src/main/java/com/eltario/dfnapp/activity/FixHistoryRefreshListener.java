/*
 * Drives the pull-to-refresh list of repair history. Both directions stamp the current date and
 * time as the last-updated label and start a GetFixHistoryTask over the activity's list, footer,
 * adapter and data list. They differ only in the last argument: 0 for pull-down refresh and 1 for
 * pull-up loading of more items.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eltario.dfnapp.task.GetFixHistoryTask;

final class FixHistoryRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
	final FixHistoryActivity activity;

	FixHistoryRefreshListener(FixHistoryActivity fixHistoryActivity) {
		activity = fixHistoryActivity;
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase refreshView) {
		// Together the flags give date, year and time in the device locale, and FORMAT_ABBREV_ALL
		// shortens month and weekday names.
		String updateTime = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
		activity.executeTask(new GetFixHistoryTask(activity,activity.application,activity.refreshList, activity.footerView, activity.adapter,
				activity.dataList, 0));
	}

	// 上拉刷新,加载更多
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase refreshView) {
		String updateTime = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis()
				,DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
		activity.executeTask(new GetFixHistoryTask(activity,activity.application,activity.refreshList, activity.footerView, activity.adapter,
				activity.dataList, 1));

	}
}
