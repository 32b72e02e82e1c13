package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eltario.dfnapp.task.GetFixHistoryTask;

final class FixHistoryRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
	final FixHistoryActivity activity;

	FixHistoryRefreshListener(FixHistoryActivity fixhistoryactivity) {
		activity = fixhistoryactivity;
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase pulltorefreshbase) {
		String update_time = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		pulltorefreshbase.getLoadingLayoutProxy().setLastUpdatedLabel(update_time);
		activity.executeTask(new GetFixHistoryTask(activity,activity.application,activity.refreshList, activity.footerView, activity.adapter,
				activity.dataList, 0));
	}

	// 上拉刷新,加载更多
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase pulltorefreshbase) {
		String update_time = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis()
				,DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		pulltorefreshbase.getLoadingLayoutProxy().setLastUpdatedLabel(update_time);
		activity.executeTask(new GetFixHistoryTask(activity,activity.application,activity.refreshList, activity.footerView, activity.adapter,
				activity.dataList, 1));

	}
}
