/*
 * Turns pull gestures on the parking result list into searches on the fragment: pulling down
 * starts a fresh search, and pulling up requests the next page of the current query. It works
 * directly on the fragment's package-private search state rather than through methods.
 */
package com.eltario.dfnapp.fragment;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

/**
 * 搜索结果列表的刷新监听器<br/>
 * 下拉刷新: 重新搜索
 * 上拉加载更多: 搜索结果继续加载下一页数据
 */
final class ParkingGuideRefreshListener implements OnRefreshListener2 {
	final ParkingGuideListFragment fragment;

	ParkingGuideRefreshListener(ParkingGuideListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Both handlers stamp the refresh header with the current date and time before searching.
		final String label = DateUtils.formatDateTime(fragment.application, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		fragment.search();
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
		final String label = DateUtils.formatDateTime(fragment.application, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// searchType is set before the guard so the response appends to the list. The next page is
		// requested only after a first search has produced a query, a search object and a result;
		// for example, pageNum 0 becomes 1 and the same query is resent.
		fragment.searchType = 1;
		if (fragment.query != null && fragment.poiSearch != null && fragment.poiResult != null) {
			fragment.pageNum++;
			fragment.query.setPageNum(fragment.pageNum);
			fragment.poiSearch.searchPOIAsyn();
		}
	}

}
