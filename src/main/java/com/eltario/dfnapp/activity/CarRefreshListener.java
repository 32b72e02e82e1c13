/*
 * On a pull-to-refresh gesture, stamps the current date and time as the list's last-updated label
 * and then asks the car activity to reload its promotions.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.eltario.dfnapp.activity.carrental.CarActivity;

/*下拉刷新监听*/
final class CarRefreshListener implements OnRefreshListener {
	final CarActivity activity;

	CarRefreshListener(CarActivity carActivity) {
		activity = carActivity;
	}

	@Override
	public final void onRefresh(PullToRefreshBase refreshView) {
		// The label shows year, date and time in abbreviated form, taken at the moment of the
		// pull.
		String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		activity.loadData();
	}
}
