/*
 * Handles a pull-to-refresh on the urgent save list by stamping the refresh time and starting a
 * GetUrgentSaveTask.
 */
package com.eltario.dfnapp.activity;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.eltario.dfnapp.task.GetUrgentSaveTask;

final class UrgentSaveRefreshListener implements OnRefreshListener<ListView> {
    final UrgentSaveActivity activity;

    UrgentSaveRefreshListener(UrgentSaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 刷新时间
        String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_ALL);
        // The label shows the date, time and year of the current moment in abbreviated form.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // 刷新时移除对应Header,避免再次加载重复
        activity.insureList.getRefreshableView().removeHeaderView(activity.headerView);
        // The task receives the activity's list, header, footer, adapter and dataList, plus the
        // dealer layout and its name and phone views, the two eightZeroZero views, and true as the
        // final argument; the header has just been taken off the list.
        activity.executeTask(new GetUrgentSaveTask(activity, activity.application, activity.insureList,
                activity.headerView, activity.footerView, activity.adapter, activity.dataList, activity.dlrLayout,
                activity.dlrNameView, activity.dlrConnectTelView, activity.eightZeroZeroNameView,
                activity.eightZeroZeroConnectTelView, true));
    }
}
