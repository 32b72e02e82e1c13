/*
 * Pull-to-refresh listener for CarSecurityActivity. Each pull stamps the current date and time as
 * the last-updated label and starts a CarSecurityTask on the activity's own list, adapter, footer
 * and messages. Pull-down passes mode 0, the same as the activity's initial load, and pull-up
 * passes mode 1.
 */
package com.eltario.dfnapp.activity.carwings;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eltario.dfnapp.task.CarSecurityTask;

final class SecurityRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
	/**
	 * Held so that each pull reads the activity's current fields; after the refresh menu item
	 * rebuilds the views, a new listener is attached to the new list.
	 */
	final CarSecurityActivity activity;

	/**
	 * 构造函数，传入Activity作为参数（因为需要使用Activity中的全局变量）
	 * @param activity
	 */
	SecurityRefreshListener(final CarSecurityActivity activity) {
		this.activity = activity;
	}

	/**
	 * 重载下拉刷新函数，点击后不仅仅更新了列表，并在下拉是显示了刷新时间
	 * @param refreshView
	 */
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
		// 显示最后刷新时间
		String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Do work to refresh the list here.
		activity.executeTask(new CarSecurityTask(activity, activity.application, activity.refreshList, activity.footerView, activity.adapter, activity.messages, 0));

	}

	/**
	 * Same steps as the pull-down handler; only the last task argument differs, 1 instead of 0.
	 */
	@Override
	public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
		// 显示最后刷新时间
		String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Do work to refresh the list here.
		activity.executeTask(new CarSecurityTask(activity, activity.application, activity.refreshList, activity.footerView, activity.adapter, activity.messages, 1));
	}

}
