/*
 * Turns pull-to-refresh gestures on the dealer search list into paged loadDealers calls for the
 * activity's city. The activity's shared pageNo holds the paging position. Pulling down sets it to
 * 1 and reloads with mode 0; pulling up increments it and loads that page with mode 1. Both
 * handlers first write the current date and time into the header's last-updated label.
 */
package com.eltario.dfnapp.activity.carrental;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

final class DlrSearchRefreshListener implements OnRefreshListener2 {
    final CarRentalDlrSearchActivity activity;

    DlrSearchRefreshListener(CarRentalDlrSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        String label = DateUtils.formatDateTime(
                activity.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        // The assignment comes before the call because loadDealers receives activity.pageNo as it
        // stands at that moment.
        activity.pageNo = 1;
        activity.loadDealers(activity.city,activity.pageNo, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        String label = DateUtils.formatDateTime(
                activity.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Incremented in place, so from page 2 the call asks for page 3, and the next pull-up goes
        // on from there.
        activity.pageNo ++;

        activity.loadDealers(activity.city,activity.pageNo, 1);
    }
}
