/*
 * Handles both pull gestures on PoiAroundSearchFragment's list. Each direction first sets the
 * current date and time as the last-updated label. Pulling down restarts the search at page 0
 * through doSearch. Pulling up requests the next page of the current query in searchMode 1, so
 * onPoiSearched appends the new rows.
 */
package com.eltario.dfnapp.fragment;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.eltario.dfnapp.R;

final class PoiSearchRefreshListener implements OnRefreshListener2<ListView> {
	final PoiAroundSearchFragment fragment;
	PoiSearchRefreshListener(PoiAroundSearchFragment f)
	{fragment=f;}
	
	@Override
	public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) // 下拉刷新
	{
		// 更新显示
		String label = DateUtils.formatDateTime(fragment.application, System.currentTimeMillis(), 
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		fragment.doSearch();
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) // 上拉加载更多
	{
		
		//更新显示
		String label = DateUtils.formatDateTime(fragment.application, System.currentTimeMillis(), 
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// The mode is set before the request so onPoiSearched appends rather than replaces.
		fragment.searchMode = 1;
		fragment.showProgress(R.string.getting);

		// A next page is requested only after a successful matching answer. Reusing the same query
		// object keeps the equality check in onPoiSearched true; for example, pageNum goes from 0
		// to 1 after the first pull-up.
		if(fragment.query != null && fragment.poiSearch != null && fragment.poiResult != null) {
			fragment.pageNum++;
			fragment.query.setPageNum(fragment.pageNum);//设置查询页码
			fragment.poiSearch.searchPOIAsyn();
		}
	}
}
