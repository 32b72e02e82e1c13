/*
 * Handles both pull directions on the notification center list. Each one stamps the current time
 * as the last-updated label and starts a GetNotificationTask over the activity's list view,
 * footer, adapter and dataList.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.eltario.dfnapp.task.GetNotificationTask;

/**
 * 通知中心页面刷新控件上拉下拉刷新事件监听器.
 *
 */
final class NotifycationCenterRefreshListener implements OnRefreshListener2<ListView> {
    /** 通知中心页面队形. */
    final NotifycationCenterActivity activity;

    /**
     * Instantiates a new notifycation center refresh listener.
     *
     * @param activity 通知中心页面队形
     */
    NotifycationCenterRefreshListener(NotifycationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The date, time and year of the current instant, abbreviated, become the refresh label.
        String label = DateUtils.formatDateTime(activity.getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-down passes 0 and the activity's pageNumber, which is read at the moment of the
        // pull, so the task gets whatever value the activity holds then.
        activity.executeTask(new GetNotificationTask(activity,
                activity.application, activity.refreshListView, activity.footerView, activity.adapter,
                activity.dataList, 0, activity.pageNumber));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(activity.getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        // 刷新时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-up differs only in passing 1 instead of 0; pageNumber is again read from the
        // activity at this moment.
        activity.executeTask(new GetNotificationTask(activity,
                activity.application, activity.refreshListView, activity.footerView, activity.adapter,
                activity.dataList, 1, activity.pageNumber));
    }
}
