/*
 * Handles a pull-to-refresh gesture on the car-activity list. It stamps the refresh header with
 * the current date and time, then asks the owning CarActivity to reload its data through loadData.
 */
package com.eltario.dfnapp.activity.carrental;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

final class CarActivityRefreshListener implements OnRefreshListener<ListView> {

    final CarActivity activity;

    CarActivityRefreshListener(final CarActivity buyCarActivity) {
        this.activity = buyCarActivity;
    }

    @Override
    public final void onRefresh(final PullToRefreshBase refreshView) {
        // Update the LastUpdatedLabel
        String label = DateUtils.formatDateTime(this.activity.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        // The label carries date, time and year in abbreviated form, formatted with the
        // application context.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Do work to refresh the list here.
        this.activity.loadData();

    }

}
