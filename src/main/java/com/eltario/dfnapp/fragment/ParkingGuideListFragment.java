/*
 * Searches the map service for parking places around the user's position and shows them in a
 * pull-to-refresh list that can page further. The city code and position come from a serialized
 * HashMap argument read in onCreateView. search() builds a fresh 20-item query at page 0 within
 * the chosen radius. onPoiSearched receives the asynchronous answer and either replaces or extends
 * the adapter's rows, depending on searchType. ParkingGuideRefreshListener shares the query,
 * poiSearch, poiResult, pageNum and searchType fields, and uses them to re-search on pull-down or
 * fetch the next page on pull-up.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.ParkPlaceAdapter;
import com.eltario.dfnapp.util.StringUtils;
import com.eltario.dfnapp.util.Navigator;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 停车引导查询列表fragment
 */
public final class ParkingGuideListFragment extends BaseFragment implements OnClickListener, OnPoiSearchListener {
	/**
	 * Only one radius button carries the highlighted background at a time, because onClick resets
	 * the other three to plain white.
	 */
	private Button searchButton,// 搜索按钮
			distance500Button,// 500米搜索半径按钮
			distance1000Button,// 1000米搜索半径按钮
			distance5000Button,// 5000米搜索半径按钮
			distanceAllButton;// 全部搜索半径按钮
	private AutoCompleteTextView searchEdit;// 搜索输入框
	private PullToRefreshListView refreshListView;// 搜索结果列表
	private ListView listView;
	private ParkPlaceAdapter adapter;// 搜索结果POI数据适配器
	/**
	 * Footer row shown below the list when a search yields nothing; onPoiSearched adds it and
	 * search() removes it at the start of each new search.
	 */
	private View footerView;// footer
	/**
	 * These three are package-private so the refresh listener can reuse them for paging; query is
	 * the same object whose page number the listener raises.
	 */
	PoiSearch poiSearch;// POI搜索
	PoiSearch.Query query;// 搜索查询条件
	PoiResult poiResult;// 搜索结果
	/**
	 * pageNum counts pages from 0 for the current query. searchType is 0 after search() and 1
	 * after a pull-up, and onPoiSearched reads it to choose between replacing and appending.
	 */
	int pageNum = 0,// 搜索结果页数
	searchType; //搜索类型，0：新搜索，1：加载更多的搜索
	/**
	 * Radius in metres around currentPosition; 20000 is both the start value and the value the
	 * "all" button restores.
	 */
	private int searchRadius = 20000;// 搜索范围
	/**
	 * category is set to the parking keyword in loadData; cityCode comes from the "city_code"
	 * argument and limits the query to that city.
	 */
	private String category, cityCode = "";
	private LatLng currentPosition;
	/**
	 * Replaced in onPoiSearched by the page just received, so after paging it holds the latest
	 * page rather than every row shown.
	 */
	private ArrayList<PoiItem> poiItems = new ArrayList<PoiItem>();// 搜索结果的POI数据
	private HashMap searchArguments;
	private InputMethodManager inputMethodManager;//输入法管理器

	/**
	 * The empty public constructor lets the system re-create the fragment.
	 */
	public ParkingGuideListFragment() {
	}

	private ParkingGuideListFragment(DfnApplication application, Activity activity, Context context) {
		super(application, activity, context);
	}

	/**
	 * Builds a wired instance by passing the three collaborators to BaseFragment and storing the
	 * search arguments under "intentextra_nametag", the key onCreateView reads back.
	 */
	public static ParkingGuideListFragment newInstance(DfnApplication application, Activity activity, Context context, HashMap searchArguments) {
		ParkingGuideListFragment parkingGuideListFragment = new ParkingGuideListFragment(application, activity, context);
		Bundle args = new Bundle();
		args.putSerializable("intentextra_nametag", searchArguments);
		parkingGuideListFragment.setArguments(args);
		return parkingGuideListFragment;
	}

	/**
	 * 停车场关键字周边搜索<br/>
	 * 查询条件的第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（城市编码）
	 */
	final void search() {
		// The request is marked as a new search before any early return, so the response replaces
		// the list instead of appending to it.
		searchType = 0;
		// A blank keyword sends no request; the progress shown by the caller is hidden and a hint
		// toast is shown instead.
		if (StringUtils.isBlank(searchEdit.getText().toString())) {
			hideProgress();
			Navigator.showToastResource(context, R.string.keywordshints);
			return;
		}
		// Re-enables pull-up paging, which an empty load-more page switches off, and drops the
		// footer left by the previous search.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.getRefreshableView().removeFooterView(footerView);
		pageNum = 0;
		// A new Query object each time lets onPoiSearched ignore answers to earlier queries by
		// comparing them against this one.
		query = new PoiSearch.Query(searchEdit.getText().toString(), category, cityCode);
		query.setPageSize(20);
		query.setPageNum(pageNum);
		// Without a known position no request is sent, so onPoiSearched is never reached for this
		// search.
		if (currentPosition != null) {
			poiSearch = new PoiSearch(context, query);
			poiSearch.setOnPoiSearchListener(this);
			LatLonPoint lp = new LatLonPoint(currentPosition.latitude, currentPosition.longitude);
			poiSearch.setBound(new SearchBound(lp, searchRadius, true));// 设置周边搜索的中心点以及半径
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	protected final void initViews() {
		inputMethodManager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
		searchEdit = (AutoCompleteTextView) rootView.findViewById(R.id.search_et);
		searchButton = (Button) rootView.findViewById(R.id.search_btn);
		distance500Button = (Button) rootView.findViewById(R.id.distand500_btn);
		distance1000Button = (Button) rootView.findViewById(R.id.distand1000_btn);
		distance5000Button = (Button) rootView.findViewById(R.id.distand5000_btn);
		distanceAllButton = (Button) rootView.findViewById(R.id.distandall_btn);
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.searchresult_list);
		// The adapter starts with the current poiItems list and keyword; later changes reach it
		// through setItems and addItems.
		adapter = new ParkPlaceAdapter(context, poiItems, currentPosition, searchEdit.getText().toString());
		refreshListView.getRefreshableView().setAdapter(adapter);
		footerView = activity.getLayoutInflater().inflate(R.layout.listview_footer, null);
		listView = refreshListView.getRefreshableView();
	}

	@Override
	protected final void bindListeners() {
		searchButton.setOnClickListener(this);
		distance500Button.setOnClickListener(this);
		distance1000Button.setOnClickListener(this);
		distance5000Button.setOnClickListener(this);
		distanceAllButton.setOnClickListener(this);
		// Mode.BOTH enables both pull-down re-search and pull-up paging, which
		// ParkingGuideRefreshListener handles.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setOnRefreshListener(new ParkingGuideRefreshListener(this));
	}

	@Override
	protected final void loadData() {
		// Seeds both the visible keyword and the POI category with the parking term, so the first
		// search runs without user input.
		searchEdit.setText("停车场");
		category="停车场";
		showProgress(R.string.getting);
		search();
	}

	public final ArrayList<PoiItem> getPoiItems() {
		return poiItems;
	}

	@Override
	public final void onClick(View view) {
		// The keyboard is hidden and progress shown for every click. Each handled button ends in
		// search(), which clears the progress on a blank keyword or when the response arrives.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
		showProgress(R.string.getting);
		switch (view.getId()) {
		case R.id.search_btn:
			search();
			break;
		// Each radius case sets the radius, highlights its own button, whitens the other three and
		// restarts at page 0. For example, tapping 1000 resends the same keyword with a 1000 m
		// bound.
		case R.id.distand500_btn:
			this.searchRadius = 500;
			distance500Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_selector_bg));
			distance1000Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			distance5000Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			distanceAllButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			search();
			break;
		case R.id.distand1000_btn:
			this.searchRadius = 1000;
			distance500Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			distance1000Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_selector_bg));
			distance5000Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			distanceAllButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			search();
			break;
		case R.id.distand5000_btn:
			this.searchRadius = 5000;
			distance500Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			distance1000Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			distance5000Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_selector_bg));
			distanceAllButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			search();
			break;
		case R.id.distandall_btn:
			searchRadius = 20000;
			distance500Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			distance1000Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			distance5000Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.purewhitebg));
			distanceAllButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_selector_bg));
			search();
			break;
		}
	}

	/**
	 * No detail lookup is started in this class, so this callback has nothing to handle.
	 */
	@Override
	public final void onPoiItemDetailSearched(PoiItemDetail detail, int rcode) {
		// 什么都不做
	}

	@Override
	public final void onPoiSearched(PoiResult result, int rcode) {
		// Progress and the pull spinner are cleared first, so they stop for every result code,
		// including errors.
		hideProgress();
		refreshListView.onRefreshComplete();
		// Code 0 is treated as success. 27 and 32 show the network_error and error_key toasts; any
		// other code is logged with its value and shows the generic error toast.
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {
				// A response for any query other than the current one is dropped, so a slow answer
				// to an older search cannot overwrite newer rows.
				if (result.getQuery().equals(query)) {
					poiResult = result;
					poiItems = poiResult.getPois();
					if (poiItems != null && poiItems.size() > 0) {
						// For example, a pull-up that fetched page 1 with 20 items appends them
						// after the 20 already shown, while a new search replaces the list.
						if (searchType == 0) {
							adapter.setItems(poiItems, searchEdit.getText().toString());
						}else {
							adapter.addItems(poiItems, searchEdit.getText().toString());
						}
					} else {
						// On an empty page, a new search clears the list and the footer shows
						// getdata_empty. A load-more keeps the rows, switches pull-up off and
						// shows getalldata_end.
						final TextView moreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
						if(searchType==0){//新搜索，清空数据
							moreText.setText(R.string.getdata_empty);
							poiItems = new ArrayList<PoiItem>();
							adapter.setItems(poiItems, searchEdit.getText().toString());
						}else{//加载更多，不清空数据
							refreshListView.setMode(Mode.PULL_FROM_START);//不可再加载更多
							moreText.setText(R.string.getalldata_end);
						}
						refreshListView.getRefreshableView().addFooterView(footerView);
					}
				}
			} else {
				// A success code with no result or no query gets the same empty-page handling,
				// except that a new search clears the existing list in place.
				final TextView moreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
				if(searchType==0){//新搜索，清空数据
					moreText.setText(R.string.getdata_empty);
					poiItems.clear();
					adapter.setItems(poiItems, searchEdit.getText().toString());
				}else{//加载更多，不清空数据
					refreshListView.setMode(Mode.PULL_FROM_START);//不可再加载更多
					moreText.setText(R.string.getalldata_end);
				}
				refreshListView.getRefreshableView().addFooterView(footerView);
			}
		} else if (rcode == 27) {
			Navigator.showToastResource(context, R.string.network_error);
		} else if (rcode == 32) {
			Navigator.showToastResource(context, R.string.error_key);
		} else {
			Logger.e("ParkingGuideListFragment", "其他错误：" + this.getString(R.string.error_other) + rcode);
			Navigator.showToastResource(context, R.string.error_other);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.parkingguidelist_fragment, container, false);
		// The arguments bundle from newInstance must be present, because city code and position
		// are read from it before the base class creates the view.
		searchArguments = (HashMap) this.getArguments().getSerializable("intentextra_nametag");
		cityCode = searchArguments.get("city_code").toString();
		currentPosition = (LatLng) searchArguments.get("current_position");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
