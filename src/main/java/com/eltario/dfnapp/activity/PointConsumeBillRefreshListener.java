/*
 * Handles both pull directions on the point consume bill list. Each one updates the last-updated
 * label with the current time and starts a GetPointConsumeBillTask with the activity's list view,
 * footer, adapter and dataList.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.eltario.dfnapp.task.GetPointConsumeBillTask;

final class PointConsumeBillRefreshListener implements OnRefreshListener2<ListView> {
    final PointConsumeBillActivity activity;

    PointConsumeBillRefreshListener(PointConsumeBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 刷新时间
        String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_ALL);
        // The label holds the date, time and year of this moment in abbreviated form.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-down passes 0 as the final argument, over the same shared list objects that pull-up
        // uses.
        activity.executeTask(new GetPointConsumeBillTask(activity, activity.application,
                activity.refreshListView, activity.footerView, activity.adapter, activity.dataList,
                0));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 刷新时间
        String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-up passes 1 as the final argument; apart from that value, both handlers are
        // identical.
        activity.executeTask(new GetPointConsumeBillTask(activity, activity.application,
                activity.refreshListView, activity.footerView, activity.adapter, activity.dataList,
                1));
    }
}
