/*
 * Loads the vehicle's repair history into a pull-to-refresh list, 20 records per page. A load
 * either replaces the list with a fresh first page or appends the next page. loadType 0 means
 * first page; any other value means next page. onPreExecute builds the request from the VIN in the
 * application's personal info and the static page counter on FixHistoryActivity; doInBackground
 * sends it; onPostExecute shows the records, a footer message or an error. That static counter is
 * shared with the activity and is advanced here only after a next page loads.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.FixHistoryAdapter;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.activity.FixHistoryActivity;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取维修历史记录
 */
public final class GetFixHistoryTask extends AsyncTask {

    private final String            taskName       = "GetFixHistoryTask";

    private final DfnSherlockActivity activity;

    private final DfnApplication       app;
    private final PullToRefreshListView       listView;
    private final View                footerView;
    private final FixHistoryAdapter   adapter;
    private ArrayList               dataList;
    /**
     * 0 loads page one and replaces the rows; any other value requests the page after
     * FixHistoryActivity.defaultPage and appends it.
     */
    private final int loadType;
    HashMap                            resultMap      = new HashMap();
    HashMap                            params         = new HashMap();
    CompositeKey                       request        = null;

    public GetFixHistoryTask(DfnSherlockActivity activity, DfnApplication app, PullToRefreshListView listView, View footerView, FixHistoryAdapter adapter, ArrayList dataList, int loadType) {
        this.activity = activity;
        this.app = app;
        this.listView = listView;
        this.footerView = footerView;
        this.adapter = adapter;
        this.dataList = dataList;
        this.loadType = loadType;
    }

    private HashMap fetchFixHistory() {
        try {
            RouterRequester requester = new RouterRequester(activity, app);
            // If the request throws, the field keeps its initial empty map, which then gets
            // return_type 3.
            resultMap = requester.sendRequestWithSession(params, request);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("return_type", 3);
        }
        return resultMap;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return fetchFixHistory();
    }

    @Override
    protected final void onPostExecute(Object results) {
        HashMap resultMap = (HashMap) results;
        super.onPostExecute(resultMap);
        // The try covers all result handling, so a JSON parse failure or any other exception while
        // reading the reply ends in the catch below.
        try {
            activity.setIndeterminateVisible(false);
            listView.onRefreshComplete();
            int returntype = StringUtils.toInt(resultMap.get("return_type"));
            // return_type 0 shows the network error screen for both load types.
            if (returntype == 0) {
                activity.setContentView(R.layout.network_error_layout);
                TextView viewById = (TextView) activity.findViewById(R.id.error_msg);
                viewById.setText(R.string.network_error);
            } else if (3 == returntype) {
                // On a first-page load, return_type 3 replaces the screen. On a next-page load,
                // the rows already shown stay, the error goes in the footer, and only pull-down
                // refresh remains.
                if (loadType == 0) {
                    activity.setContentView(R.layout.network_error_layout);
                    TextView viewById = (TextView) activity.findViewById(R.id.error_msg);
                    viewById.setText(R.string.network_returndata_error);
                } else {
                    TextView moreTextView = (TextView) footerView.findViewById(R.id.listview_foot_more);
                    listView.setMode(Mode.PULL_FROM_START);
                    moreTextView.setText(R.string.network_returndata_error);
                    listView.getRefreshableView().addFooterView(footerView);
                }
            } else {
                DataResult returndata = (DataResult)resultMap.get("return_data");
                // Error code 0000, with case ignored, is success; anything else replaces the
                // screen with the repair-history error.
                if(!"0000".equalsIgnoreCase(returndata.getErrorCode())) {
                    Logger.e(taskName, "获取维修历史记录失败：" + returndata.toString());
                    activity.setContentView(R.layout.network_error_layout);
                    TextView viewById = (TextView) activity.findViewById(R.id.error_msg);
                    viewById.setText(R.string.getfixhistory_error);
                } else if(!"\"\"".equals(returndata.getResult())) {
                    dataList = JsonUtil.getJsonObjectMapper().readValue(returndata.getResult(), ArrayList.class);
                    Logger.i(taskName, "获取维修历史记录成功：" + returndata.getResult());

                    // A first page replaces the adapter contents. A next page is appended and the
                    // counter advances: with defaultPage 1, page 2 was requested, and defaultPage
                    // becomes 2 once it arrives, so the next load asks for page 3.
                    if (loadType == 0) {
                        adapter.setItems(dataList);
                    } else {
                        FixHistoryActivity.defaultPage++;
                        adapter.addItems(dataList);
                    }
                    dataList.get(dataList.size()-1);
                }else{
                    // An empty result, sent as the two-character empty-quotes string, means no
                    // records at all on a first page and no further pages on a later one. Both
                    // cases add the footer and allow only pull-down refresh.
                    TextView moreTextView=(TextView)footerView.findViewById(R.id.listview_foot_more);
                    if (loadType == 0) {
                        listView.setMode(Mode.PULL_FROM_START);
                        moreTextView.setText(R.string.getdata_empty);
                        // Clearing the held list and passing it to the adapter removes earlier
                        // rows from the screen.
                        dataList.clear();
                        if (adapter != null) {
                            adapter.setItems(dataList);
                        }
                    } else {
                        listView.setMode(Mode.PULL_FROM_START);
                        moreTextView.setText(R.string.getalldata_end);
                    }
                    listView.getRefreshableView().addFooterView(footerView);
                }
            }
        } catch (Exception e) {
            // Same split as return_type 3: a full error screen for a first page, a footer message
            // for a next page.
            if (loadType == 0) {
                activity.setContentView(R.layout.network_error_layout);
                TextView viewById = (TextView) activity.findViewById(R.id.error_msg);
                viewById.setText(R.string.network_returndata_error);
            } else {
                TextView moreTextView = (TextView) footerView.findViewById(R.id.listview_foot_more);
                listView.setMode(Mode.PULL_FROM_START);
                moreTextView.setText(R.string.network_returndata_error);
                listView.getRefreshableView().addFooterView(footerView);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.setIndeterminateVisible(true);
        listView.setRefreshing(true);
        HashMap personalInfo = app.getPersonalInfo();
        // A first-page load enables pulling from both ends, drops any footer left by an earlier
        // end or error state, and resets the shared counter to 1 before the request is built.
        if (loadType == 0) {
            listView.setMode(Mode.BOTH);
            listView.getRefreshableView().removeFooterView(footerView);
            params.put("VIN", personalInfo.get("VIN"));
            params.put("PAGESIZE", 20);
            params.put("CURRENTPAGE", 1);
            FixHistoryActivity.defaultPage = 1;
        } else {
            params.put("VIN", personalInfo.get("VIN"));
            params.put("PAGESIZE", 20);
            // A failed next page does not advance defaultPage, so a retry asks for the same page
            // number.
            params.put("CURRENTPAGE", FixHistoryActivity.defaultPage + 1);
        }
        // Passed as the request key to sendRequestWithSession in doInBackground.
        request = new CompositeKey("2001", "20010016");
        super.onPreExecute();
    }
}
