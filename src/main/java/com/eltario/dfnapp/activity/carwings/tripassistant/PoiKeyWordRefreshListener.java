/*
 * Handles both pull gestures on the keyword result list, first stamping the current date and time
 * as the last-updated label. Pulling down reruns the search from page 0 through doSearch. Pulling
 * up reuses the activity's existing query and PoiSearch, switches to load-more mode and asks for
 * the next page. In both cases the answer arrives asynchronously in the activity's onPoiSearched.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.eltario.dfnapp.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

/**
 * 关键字检索结果：下拉重新检索，上拉加载下一页
 */
final class PoiKeyWordRefreshListener implements OnRefreshListener2<ListView> {
	final PoiKeyWordSearchActivity activity;

	PoiKeyWordRefreshListener(PoiKeyWordSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		activity.doSearch();
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Loading more needs an earlier search whose result was accepted; poiResult is set only
		// then, so before that the indicator is simply closed.
		if (activity.query != null && activity.poiSearch != null && activity.poiResult != null) {
			activity.searchMode = 1;
			activity.showProgress(R.string.getting);
			// The page number advances before the request; after the first page (0), the next pull
			// asks for page 1.
			activity.pageNum++;
			activity.query.setPageNum(activity.pageNum);// 设置查询页码
			activity.poiSearch.searchPOIAsyn();
		} else {
			refreshView.onRefreshComplete();
		}
	}
}
