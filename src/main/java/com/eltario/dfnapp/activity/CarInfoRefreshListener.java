/*
 * Handles both pull gestures on the activity's refresh list. Each one stamps the header's
 * last-updated label with the current date and time, then starts a new CommendCarInfoTask through
 * activity.executeTask. The task gets the activity's shared list view, footer, adapter and item
 * list, so it works on the same data the screen shows. The two handlers differ only in the final
 * argument: 0 for pulling down and 1 for pulling up.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.eltario.dfnapp.task.CommendCarInfoTask;

final class CarInfoRefreshListener implements OnRefreshListener2 {
	
	final CommendCarInfoActivity activity;

	CarInfoRefreshListener(CommendCarInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// The year is included and month and weekday names are abbreviated, so the label is short
		// but unambiguous.
		String label = DateUtils.formatDateTime(activity.getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		activity.executeTask(new CommendCarInfoTask(activity, activity.application, activity.refreshListView, activity.footerView,
				activity.adapter, activity.items, 0));
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase refreshView) {

		String label = DateUtils.formatDateTime(activity.getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		activity.executeTask(new CommendCarInfoTask(activity, activity.application, activity.refreshListView, activity.footerView,
				activity.adapter, activity.items, 1));
		
	}
}
