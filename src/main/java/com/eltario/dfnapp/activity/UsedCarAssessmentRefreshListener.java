/*
 * Drives pull-to-refresh on the booking list of UsedCarAssessmentInfoActivity. Both directions
 * first stamp the loading header with the current date and time. They then run
 * GetUsedCarAssessmentInfoTask with the activity's list, footer, adapter and data list. The last
 * argument is 0 for a pull-down and 1 for a pull-up. CancelReservationTask reuses the mode 0 call
 * after a successful cancel.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eltario.dfnapp.task.GetUsedCarAssessmentInfoTask;

final class UsedCarAssessmentRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final UsedCarAssessmentInfoActivity activity;

    UsedCarAssessmentRefreshListener(UsedCarAssessmentInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // The flags show date, time and year with abbreviated names, formatted for the locale of
        // the application context.
        String updateTime = DateUtils.formatDateTime(activity.getApplicationContext(), System
                .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        // The label is set before the task starts, so it shows the time of the request, not of its
        // completion.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);

        // 获取最新数据
        activity.executeTask(new GetUsedCarAssessmentInfoTask(activity, activity.application,
                activity.pullToRefreshList, activity.footerView, activity.adapter, activity.dataList,
                0));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        String updateTime = DateUtils.formatDateTime(activity.getApplicationContext(), System
                .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        // Same header stamp as the pull-down; only the final task argument differs, 1 instead of
        // 0.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);

        // 获取更多数据
        activity.executeTask(new GetUsedCarAssessmentInfoTask(activity, activity.application,
                activity.pullToRefreshList, activity.footerView, activity.adapter, activity.dataList,
                1));
    }
}
