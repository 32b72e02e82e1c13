package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eltario.dfnapp.task.GetUsedCarAssessmentInfoTask;

final class RefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final UsedCarAssessmentInfoActivity activity;

    RefreshListener(UsedCarAssessmentInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        String updateTime = DateUtils.formatDateTime(activity.getApplicationContext(), System
                .currentTimeMillis(), 524309);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);

        // 获取最新数据
        activity.executeTask(new GetUsedCarAssessmentInfoTask(activity, activity.application,
                activity.pullToRefreshList, activity.footerView, activity.adapter, activity.dataList,
                0));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        String updateTime = DateUtils.formatDateTime(activity.getApplicationContext(), System
                .currentTimeMillis(), 524309);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);

        // 获取更多数据
        activity.executeTask(new GetUsedCarAssessmentInfoTask(activity, activity.application,
                activity.pullToRefreshList, activity.footerView, activity.adapter, activity.dataList,
                1));
    }
}
