/*
 * Handles a pull-to-refresh on the member points list by stamping the refresh time and starting a
 * GetMemberVirtualPointsTask.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.eltario.dfnapp.task.GetMemberVirtualPointsTask;

/**
 * 我的积分页面刷新控件下拉刷新事件监听器.
 *
 */
final class MemberPointsRefreshListener implements OnRefreshListener<ListView> {
    /** 我的积分次要页面队形. */
    final MemberPointsInfoActivity activity;

    /**
     * Instantiates a new member points refresh listener.
     *
     * @param activity 我的积分次要页面队形
     */
    MemberPointsRefreshListener(MemberPointsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 刷新时间
        String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_ALL);
        // The label shows the date, time and year of the current instant in abbreviated form,
        // formatted for the device locale.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        // 刷新时移除对应Header,避免再次加载重复
        activity.refreshList.getRefreshableView().removeHeaderView(activity.headerView);
        // The task receives the activity's own list view, header, footer, adapter and dataList,
        // with the header already taken off the list.
        activity.executeTask(new GetMemberVirtualPointsTask(activity,
                activity.application, activity.refreshList, activity.headerView, activity.footerView,
                activity.adapter, activity.dataList));
    }
}
