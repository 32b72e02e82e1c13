/*
 * Searches AMap POIs by keyword within the city passed in by the trip assistant and lists them in
 * a pull-to-refresh view. doSearch builds a fresh query of 20 results per page starting at page 0.
 * PoiKeyWordRefreshListener reuses that query and PoiSearch to fetch later pages. Both paths
 * answer in onPoiSearched, which replaces or appends rows depending on searchMode. The
 * package-visible fields query, poiSearch, poiResult, searchMode and pageNum are the state shared
 * with the refresh listener, and PoiKeyWordItemClickListener returns the tapped row to the caller.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.SearchResultAdapter;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 高德地图 POI 关键字检索（当前城市内）<BR>
 * 选中的POI以结果码22返回行程助手
 */
public class PoiKeyWordSearchActivity extends DfnSherlockActivity implements View.OnClickListener,
		OnPoiSearchListener {

	private EditText searchEditText;// 输入搜索关键字
	private PullToRefreshListView resultListView;// 结果
	private View footerView;
	private SearchResultAdapter adapter;// 适配器
	/**
	 * Reassigned to the first page of each new search, or to an empty list when a search finds
	 * nothing; later pages go to the adapter through addResults.
	 */
	private ArrayList<PoiItem> pois = new ArrayList<PoiItem>();// 结果
	private InputMethodManager inputMethodManager;

	PoiSearch poiSearch;// POI搜索
	/**
	 * Stays null until a result matching the current query arrives; the refresh listener checks it
	 * before loading more.
	 */
	PoiResult poiResult; // poi返回的结果
	PoiSearch.Query query;// Poi查询条件类

	/**
	 * 0 为新搜索，1 为加载更多
	 */
	int searchMode;

	/**
	 * 页索引从0开始
	 */
	int pageNum = 0;

	/**
	 * Filled in onCreate from the caller's city_code and passed as the city of the query built in
	 * doSearch.
	 */
	private String cityCode = "";// 城市编码

	/**
	 * Starts a new search from the edit box text. A blank keyword only shows a hint and closes the
	 * refresh indicator, leaving the previous query and rows untouched.
	 */
	final void doSearch() {
		searchMode = 0;
		String keyword = searchEditText.getText().toString();
		if (StringUtils.isBlank(keyword)) {
			Navigator.showToastResource(this, R.string.keywordshints);
			resultListView.onRefreshComplete();
		} else {
			showProgress(R.string.getting);
			// A new search re-enables pulling up and removes any footer that showNoMore added for
			// an earlier search.
			resultListView.setMode(Mode.BOTH);
			resultListView.getRefreshableView().removeFooterView(footerView);
			pageNum = 0;
			// A new query object is built for every search, so onPoiSearched can drop replies
			// whose query does not equal this one.
			query = new PoiSearch.Query(keyword, "", cityCode);
			query.setPageSize(20);
			query.setPageNum(pageNum);
			// A new PoiSearch is created per search with this activity as its listener; the
			// refresh listener reuses it for further pages.
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		// Every menu item is reported as handled, but only the home/up item finishes the screen.
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for any click before the clicked view is checked.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (v.getId() == R.id.search_btn)
			doSearch();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poikeywordsearch_activity);
		ActionBar actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.poikeywordsearch_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 行程助手传入的当前城市
		HashMap<String, Object> cityInfo = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("intentextra_nametag");
		// The caller must pass a map holding city_code; the screen cannot start without it.
		cityCode = cityInfo.get("city_code").toString();
		TextView currentCityView = (TextView) findViewById(R.id.current_city);
		currentCityView.setText(getResources().getString(R.string.currentcity_lable)
				+ cityInfo.get("city_name"));

		searchEditText = (EditText) findViewById(R.id.search_et);
		Button searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);

		resultListView = (PullToRefreshListView) findViewById(R.id.searchresult_list);
		adapter = new SearchResultAdapter(this, pois, "");
		ListView listView = resultListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PoiKeyWordItemClickListener(this));
		// Inflated once; later searches add and remove this same footer instead of recreating it.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		// Until a search succeeds, only pull-down is allowed, so load-more cannot fire without a
		// query.
		resultListView.setMode(Mode.PULL_FROM_START);
		resultListView.setScrollingWhileRefreshingEnabled(true);
		resultListView.setOnRefreshListener(new PoiKeyWordRefreshListener(this));
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int errorCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int errorCode) {
		// The progress dialog and refresh indicator are closed first, for every outcome including
		// errors.
		dismissProgress();
		resultListView.onRefreshComplete();

		if (errorCode == 0) {// 回调成功
			if (result == null || result.getQuery() == null) {
				showNoMore();
			} else if (result.getQuery().equals(query)) {// 是否是同一条
				poiResult = result;
				ArrayList<PoiItem> found = poiResult.getPois();
				if (found != null && found.size() > 0) {
					// searchMode 0 (new search) replaces the rows with this page; 1, set by the
					// refresh listener, appends it.
					if (searchMode == 0) {
						pois = found;
						adapter.setResults(pois, searchEditText.getText().toString());
					} else {
						adapter.addResults(found, searchEditText.getText().toString());
					}
				} else {
					// An empty page means no data for a new search, or no more data when loading
					// more.
					showNoMore();
				}
			}
		} else if (errorCode == 27) {
			// Code 27 shows the network error text and 32 the key error text; any other non-zero
			// code is logged and shown as a generic error.
			Navigator.showToastResource(this, R.string.network_error);
		} else if (errorCode == 32) {
			Navigator.showToastResource(this, R.string.error_key);
		} else {
			Logger.e("PoiKeyWordSearchActivity", "其他错误：" + getString(R.string.error_other) + errorCode);
			Navigator.showToastResource(this, R.string.error_other);
		}
	}

	/**
	 * 没有（更多）结果时在列表底部提示
	 */
	private void showNoMore() {
		// Shows the empty or end-of-list footer and turns off pulling up. For a new search the
		// rows are also cleared, so results from an earlier keyword do not stay visible.
		TextView footerTextView = (TextView) footerView.findViewById(R.id.listview_foot_more);
		if (searchMode == 0) {
			footerTextView.setText(R.string.getdata_empty);// 没有数据
			pois = new ArrayList<PoiItem>();
			adapter.setResults(pois, searchEditText.getText().toString());
		} else {
			footerTextView.setText(R.string.getalldata_end);// 更新显示
		}
		resultListView.setMode(Mode.PULL_FROM_START);
		// doSearch removes this footer again before the next non-blank search.
		resultListView.getRefreshableView().addFooterView(footerView);
	}
}
