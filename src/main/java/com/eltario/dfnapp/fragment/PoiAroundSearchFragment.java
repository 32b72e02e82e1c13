/*
 * Searches AMap points of interest around a center point and lists them in a pull-to-refresh list.
 * loadData reads a city map from the arguments (name, code, coordinates, starting keyword), sets
 * the center point and calls doSearch. doSearch starts page 0 of a new query within searchRadius.
 * The radius buttons change the radius and search again, and PoiSearchRefreshListener reuses query
 * and poiSearch to fetch later pages. onPoiSearched handles each answer: it ignores answers for
 * any query other than the current one, replaces or appends rows according to searchMode, and
 * attaches the footer when a page comes back empty.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.SearchResultAdapter;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 高德地图 POI 检索
 */
public final class PoiAroundSearchFragment extends BaseFragment implements View.OnClickListener,
        OnPoiSearchListener {
	
    private AutoCompleteTextView searchEditText;// 输入搜索关键字
    private Button searchButton;// 搜索
    private Button distand500Button;// 500米
    private Button distand1000Button;// 1公里
    private Button distand5000Button;// 5公里
    private Button distandAllButton;// 不限制

    private PullToRefreshListView resultListView;// 结果
    /**
     * These three fields are package-private because PoiSearchRefreshListener reads them and needs
     * all three non-null to request another page; poiResult is set only by a successful answer
     * that matches query.
     */
    PoiSearch poiSearch;// POI搜索
    PoiResult poiResult; // poi返回的结果
    PoiSearch.Query query;// Poi查询条件类
    private LatLonPoint centerPoint;// 中心点

    /**
     * Replaced with each matching answer's list in onPoiSearched; the adapter starts over this
     * initial empty list.
     */
    private ArrayList<PoiItem> pois = new ArrayList<PoiItem>();// 结果
    private SearchResultAdapter adapter;// 适配器
    private ListView listView;
    /**
     * Inflated once in initViews. doSearch removes it at the start of each new search, and
     * onPoiSearched adds it back when a page has no items.
     */
    private View footerView;
    /**
     * Holds the keys province_name, city_name, city_code, geoLat, geoLng and around_keyword read
     * in loadData.
     */
    private HashMap cityInfo;
    private InputMethodManager inputMethodManager;
    private TextView currentCityView;// 城市名称标识

    /**
     * 0 为新搜索，1 为加载更多
     */
    int searchMode;
    /**
     * The "all" button restores this same value, so an unrestricted search still stays within
     * 20000 m of the center.
     */
    private int searchRadius = 20000;// 20公里 半径
    /**
     * Set from around_keyword in loadData and given as the second Query argument; the text typed
     * in the box is the first.
     */
    private String keyword = "";// 搜索关键字
    private String provinceName = "";// 省份
    private String cityName = "";// 城市

    private String cityCode = "";// 城市编码
    private Double geoLat = 0.0;// 纬度
    private Double geoLng = 0.0;// 经度
    private String aroundKeyword = "";

    /**
     * 页索引从0开始
     */
    int pageNum = 0;

    public PoiAroundSearchFragment() {
    }

    public PoiAroundSearchFragment(DfnApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }

    public static PoiAroundSearchFragment newInstance(DfnApplication application, Activity activity, Context context, Bundle args) {
        PoiAroundSearchFragment fragment = new PoiAroundSearchFragment(application, activity, context);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a fresh search at page 0. Blank input only shows a hint toast. Otherwise it shows
     * progress, re-enables both pull directions, removes the footer left by the previous list,
     * builds a new Query of 20 items per page and sends it asynchronously; the answer arrives in
     * onPoiSearched.
     */
    final void doSearch() {
        // Reset first, so a pull-up that set mode 1 is undone by any new search, including one
        // that stops at the blank-input check.
        searchMode = 0;
        if (StringUtils.isBlank(searchEditText.getText().toString())) {
            Navigator.showToastResource(context, R.string.keywordshints);
        } else {
            showProgress(R.string.getting);
            resultListView.setMode(Mode.BOTH);
            resultListView.getRefreshableView().removeFooterView(footerView);
            pageNum = 0;
            // A new Query object each time: onPoiSearched compares answers against this field, so
            // replies still pending for earlier queries are dropped once it is replaced.
            query = new PoiSearch.Query(searchEditText.getText().toString(),
                    keyword, cityCode);
            query.setPageSize(20);
            query.setPageNum(pageNum);
            // No request is sent while centerPoint is null, which is the case when loadData found
            // no city map in the arguments.
            if (centerPoint != null) {
                poiSearch = new PoiSearch(context, query);
                poiSearch.setOnPoiSearchListener(this);
                poiSearch.setBound(new PoiSearch.SearchBound(centerPoint,
                        searchRadius, true));// 设置搜索区域
                poiSearch.searchPOIAsyn();// 异步搜索
            }
        }
    }

    @Override
    protected final void initViews() {
        // The input manager is used by onClick to hide the keyboard before handling any button.
        inputMethodManager = (InputMethodManager) application
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEditText = (AutoCompleteTextView) this.rootView.findViewById(R.id.search_et);
        searchButton = (Button) this.rootView.findViewById(R.id.search_btn);
        currentCityView = (TextView) this.rootView.findViewById(R.id.current_city);
        distand500Button = (Button) this.rootView.findViewById(R.id.distand500_btn);
        distand1000Button = (Button) this.rootView.findViewById(R.id.distand1000_btn);
        distand5000Button = (Button) this.rootView.findViewById(R.id.distand5000_btn);
        distandAllButton = (Button) this.rootView.findViewById(R.id.distandall_btn);

        resultListView = (PullToRefreshListView) this.rootView.findViewById(R.id.searchresult_list);
        // The adapter is given the search text so it can be refreshed with the current text
        // whenever results are set or added.
        adapter = new SearchResultAdapter(context, pois, searchEditText.getText().toString());
        listView = resultListView.getRefreshableView();
        listView.setAdapter(adapter);
        // Inflated with no parent so it stays detached until onPoiSearched calls addFooterView.
        footerView = activity.getLayoutInflater().inflate(R.layout.listview_footer, null);
        listView = resultListView.getRefreshableView();
    }

    @Override
    protected final void bindListeners() {
        searchButton.setOnClickListener(this);
        distand500Button.setOnClickListener(this);
        distand1000Button.setOnClickListener(this);
        distand5000Button.setOnClickListener(this);
        distandAllButton.setOnClickListener(this);
        // BOTH enables pull-down, which runs a new search, and pull-up, which loads the next page;
        // both are handled by PoiSearchRefreshListener.
        resultListView.setMode(Mode.BOTH);
        resultListView.setScrollingWhileRefreshingEnabled(true);
        resultListView.setOnRefreshListener(new PoiSearchRefreshListener(this));
        // A tap on a row returns that item to the calling activity through PoiItemClickListener.
        listView.setOnItemClickListener(new PoiItemClickListener(this));
    }

    @Override
    protected final void loadData() {
        // The city data is applied only when a serializable map is stored under
        // intentextra_nametag. Each of its six keys must be present, because toString is called on
        // every value, and geoLat and geoLng must parse as doubles.
        Bundle arguments = getArguments();
        if (arguments.getSerializable("intentextra_nametag") != null) {
            cityInfo = (HashMap) arguments.getSerializable("intentextra_nametag");
            provinceName = cityInfo.get("province_name").toString();
            cityName = cityInfo.get("city_name").toString();
            cityCode = cityInfo.get("city_code").toString();
            geoLat = Double.parseDouble(cityInfo.get("geoLat").toString());
            geoLng = Double.parseDouble(cityInfo.get("geoLng").toString());
            aroundKeyword = cityInfo.get("around_keyword").toString();
            searchEditText.setText(aroundKeyword);

            String labContent = getResources().getString(R.string.currentcity_lable);
            currentCityView.setText(labContent + cityName);
            centerPoint = new LatLonPoint(geoLat, geoLng);
        }
        // Assigned after the if-block, so without a city map keyword stays "".
        keyword = aroundKeyword;
        // The first search uses the around_keyword text placed in the search box above.
        doSearch();
    }

    @Override
    public final void onClick(View source) {
        // The keyboard is hidden for every click, before the id is checked.
        this.inputMethodManager.hideSoftInputFromWindow(source.getWindowToken(), 0);
        switch (source.getId()) {
            case R.id.search_btn:
                doSearch();
                break;
            case R.id.distand500_btn:
                // Each radius button sets the radius, highlights itself with
                // listview_item_selector_bg, resets the other three to purewhitebg and searches
                // again. For example, tapping 1 km sets searchRadius to 1000 and restarts at page
                // 0 within 1000 m of the center.
                searchRadius = 500;
                distand500Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.listview_item_selector_bg));
                distand1000Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                distand5000Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                distandAllButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                doSearch();
                break;
            case R.id.distand1000_btn:
                searchRadius = 1000;
                distand500Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                distand1000Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.listview_item_selector_bg));
                distand5000Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                distandAllButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                doSearch();
                break;
            case R.id.distand5000_btn:
                searchRadius = 5000;
                distand500Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                distand1000Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                distand5000Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.listview_item_selector_bg));
                distandAllButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                doSearch();
                break;
            case R.id.distandall_btn:
                searchRadius = 20000;
                distand500Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                distand1000Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                distand5000Button.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.purewhitebg));
                distandAllButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.listview_item_selector_bg));
                doSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.poiaroundsearch_activity, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int errorCode) {
    }

    @Override
    public final void onPoiSearched(PoiResult result, int errorCode) {
        // Progress and the refresh indicator are cleared for every callback, including answers
        // that the query check below ignores.
        hideProgress();
        resultListView.onRefreshComplete();

        if (errorCode == 0) {// 回调成功
            if (result != null && result.getQuery() != null) {
                // Drops answers to older queries. Paging calls setPageNum on the same Query
                // object, so answers for later pages still pass this check.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    pois = poiResult.getPois();// 得到返回结果
                    if (pois != null && pois.size() > 0) {
                        // Mode 0 replaces the rows and mode 1 appends them. For example, after
                        // page 0 shows 20 rows, a pull-up that brings page 1 adds its items below
                        // them.
                        if (searchMode == 0) {
                            adapter.setResults(pois, searchEditText.getText().toString());
                        } else {
                            adapter.addResults(pois, searchEditText.getText().toString());
                        }
                    } else {
                        TextView footerTextView = (TextView) footerView
                                .findViewById(R.id.listview_foot_more);
                        // An empty first page shows getdata_empty and clears the rows. An empty
                        // later page shows getalldata_end and switches to PULL_FROM_START, which
                        // turns off pull-up so no further page is requested.
                        if (searchMode == 0) {
                            footerTextView.setText(R.string.getdata_empty);// 没有数据
                            pois = new ArrayList<PoiItem>();
                            adapter.setResults(pois, searchEditText.getText().toString());
                        } else {
                            resultListView.setMode(Mode.PULL_FROM_START);
                            footerTextView.setText(R.string.getalldata_end);// 更新显示
                        }
                        // The footer added here stays attached until the next doSearch removes it.
                        resultListView.getRefreshableView().addFooterView(footerView);
                    }
                }
            } else {
                TextView footerTextView = (TextView) footerView
                        .findViewById(R.id.listview_foot_more);
                if (searchMode == 0) {
                    footerTextView.setText(R.string.getdata_empty);// 没有数据
                    // Unlike the branch above, this clears the current list in place instead of
                    // creating a new one.
                    pois.clear();
                    adapter.setResults(pois, searchEditText.getText().toString());
                } else {
                    resultListView.setMode(Mode.PULL_FROM_START);
                    footerTextView.setText(R.string.getalldata_end);// 更新显示
                }
                resultListView.getRefreshableView().addFooterView(footerView);
            }
        } else if (errorCode == 27) {
            Navigator.showToastResource(context, R.string.network_error);
        } else if (errorCode == 32) {
            Navigator.showToastResource(context, R.string.error_key);
        } else {
            Logger.e("PoiAroundSearchFragment", "其他错误：" + this.getString(R.string.error_other) + errorCode);
            Navigator.showToastResource(context, R.string.error_other);
        }
    }
}
