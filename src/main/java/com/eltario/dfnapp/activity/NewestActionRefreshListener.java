/*
 * Handles both pull directions on the newest action list. Each one stamps the current time as the
 * last-updated label and starts a GetNewestActionTask over the activity's list view, footer,
 * adapter and dataList.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.eltario.dfnapp.task.GetNewestActionTask;

/**
 * 最新活动页面刷新控件上拉下拉刷新事件监听器.
 *
 */
final class NewestActionRefreshListener implements OnRefreshListener2<ListView> {
    /** 最新活动次要页面队形. */
    final NewestActionInfoActivity activity;

    /**
     * Instantiates a new newest action refresh listener.
     *
     * @param activity 最新活动次要页面队形
     */
    NewestActionRefreshListener(NewestActionInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label combines the date, time and year of the current moment in abbreviated form.
        String label = DateUtils.formatDateTime(activity.getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        // 刷新时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-down passes 0 as the task's last argument; pull-up passes 1, and that is the only
        // difference between the two handlers.
        activity.executeTask(new GetNewestActionTask(activity,
                activity.application, activity.refreshListView, activity.footerView, activity.adapter,
                activity.dataList, 0));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(activity.getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        // 刷新时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Same task with 1 as the last argument; the list objects passed are the same shared ones
        // as on pull-down.
        activity.executeTask(new GetNewestActionTask(activity,
                activity.application, activity.refreshListView, activity.footerView, activity.adapter,
                activity.dataList, 1));
    }
}
