/*
 * Pages the price query list in response to pull-to-refresh gestures, passing the activity's
 * stored query params through unchanged. Each handler writes the current date and time into the
 * header label. A pull down then sets the activity's page to 1 and calls queryPrices with mode 0.
 * A pull up increments page and calls it with mode 1.
 */
package com.eltario.dfnapp.activity.carrental;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

final class PriceQueryRefreshListener implements OnRefreshListener2 {

    final CarRentalPriceQueryActivity activity;

    PriceQueryRefreshListener(CarRentalPriceQueryActivity activity) {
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

        // page is a field on the activity, so this reset also sets where the next pull-up
        // continues: page 2.
        activity.page = 1;
        activity.queryPrices(activity.page, 0, activity.params);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        String label = DateUtils.formatDateTime(
                activity.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Incremented in place before the call, so from page 1 the request is for page 2.
        activity.page++;

        activity.queryPrices(activity.page, 1, activity.params);
    }

}
