/*
 * Loads the vehicle's renewal list into a pull-to-refresh list, 20 items per request. The next
 * batch is fetched using the id of the last item received rather than a page number. loadType 0
 * loads the first batch and replaces the list; other values append. onPreExecute builds the
 * parameters from the stored VIN and the static counter on BussinessInsureContinueActivity;
 * doInBackground sends them; onPostExecute shows the items, a footer message or an error screen.
 * After a non-empty batch, onPostExecute stores the last item's INSURE_RENEWAL_ID back into that
 * counter for the next call.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.activity.nyanbao.BussinessInsureContinueActivity;
import com.eltario.dfnapp.adapter.InsureContinueAdapter;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 获取续保列表
 */
public final class GetInsureContinueTask extends AsyncTask {

    private DfnSherlockActivity activity;
    private DfnApplication       app;
    private PullToRefreshListView listView;
    private View footerView;
    private InsureContinueAdapter adapter;
    private ArrayList dataList;
    private int loadType; //是第一页还是第N页
    HashMap resultMap = new HashMap();
    /**
     * params and request are set in onPreExecute on the UI thread before doInBackground reads
     * them; resultMap carries the reply on to onPostExecute.
     */
    HashMap params = new HashMap();
    CompositeKey request = null;

    public GetInsureContinueTask(DfnSherlockActivity activity, DfnApplication app, PullToRefreshListView listView, View footerView, InsureContinueAdapter adapter, ArrayList dataList, int loadType) {

        this.activity = activity;
        this.app = app;
        this.listView = listView;
        this.footerView = footerView;
        this.adapter = adapter;
        this.dataList = dataList;
        this.loadType = loadType;
    }

    private HashMap fetchInsureContinue() {

        try {
            RouterRequester requester = new RouterRequester(activity, app);
            // If the request throws, the assignment is skipped, and the initial empty map is
            // returned with return_type 3.
            resultMap = requester.sendRequestWithSession(params, request);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("return_type", 3);
        }

        return resultMap;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return fetchInsureContinue();
    }

    @Override
    protected final void onPostExecute(Object resultMap1) {
        HashMap resultMap = (HashMap) resultMap1;
        super.onPostExecute(resultMap);
        try {
            activity.setIndeterminateVisible(false);
            listView.onRefreshComplete();
            int returntype = StringUtils.toInt(resultMap.get("return_type"));
            //网络异常
            if (returntype == 0) {
                activity.setContentView(R.layout.network_error_layout);
                TextView viewById = (TextView) activity.findViewById(R.id.error_msg);
                viewById.setText(R.string.network_error);
            } else if (3 == returntype) { //后台返回数据解析失败
                // Only a first-batch load replaces the screen. A failed later load keeps the shown
                // rows, puts the error text in the footer, and limits the list to pull-down
                // refresh.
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
                DataResult returndata = (DataResult) resultMap.get("return_data");
                // Error code 0000, with case ignored, means success; otherwise the error screen
                // replaces the list.
                if (!"0000".equalsIgnoreCase(returndata.getErrorCode())) {
                    Logger.e("GetInsureContinueTask", "获取消息失败：" + returndata.toString());
                    activity.setContentView(R.layout.network_error_layout);
                    TextView viewById = (TextView) activity.findViewById(R.id.error_msg);
                    viewById.setText(R.string.getnotification_error);
                } else if (!"\"\"".equals(returndata.getResult())) {
                    dataList = JsonUtil.getJsonObjectMapper().readValue(returndata.getResult(), ArrayList.class);
                    Logger.i("GetInsureContinueTask", "获取通知成功：" + returndata.getResult());

                    if (loadType == 0) {
                        adapter.setItems(dataList);
                    } else {
                        adapter.addItems(dataList);
                        // This check runs only for appended batches. A batch shorter than the page
                        // size of 20 is taken as the last: the end footer is added and pulling up
                        // is turned off. For example, 13 items mark the end, while exactly 20
                        // leave loading open.
                        if (dataList.size() < 20) {
                            TextView moreTextView = (TextView) footerView.findViewById(R.id.listview_foot_more);
                            listView.setMode(Mode.PULL_FROM_START);
                            moreTextView.setText(R.string.getalldata_end);
                            listView.getRefreshableView().addFooterView(footerView);
                        }
                    }
                    // Keeps the INSURE_RENEWAL_ID of this batch's last item for the next appended
                    // load to send as LAST_ID. If the last row has id 57, the following request
                    // carries LAST_ID 57.
                    BussinessInsureContinueActivity.counter = StringUtils.toInt(((HashMap) dataList.get(dataList.size() - 1)).get("INSURE_RENEWAL_ID"));
                } else {
                    // An empty first load clears the held list and the adapter and shows the empty
                    // message. An empty later load shows the end-of-data message. Either way the
                    // footer is added and only pull-down refresh stays enabled.
                    TextView moreTextView = (TextView) footerView.findViewById(R.id.listview_foot_more);
                    if (loadType == 0) {
                        listView.setMode(Mode.PULL_FROM_START);
                        moreTextView.setText(R.string.getdata_empty);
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
            // Same split as return_type 3: an error screen on the first load, a footer message on
            // later loads.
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
        super.onPreExecute();
        activity.setIndeterminateVisible(true);
        UserInfoStore userInfoStore = UserInfoStore.getInstance(activity);
        // A first load enables both pull directions and removes any old footer, clearing an
        // earlier end or error state. Later loads leave mode and footer as they are.
        if (loadType == 0) {
            listView.setMode(Mode.BOTH);
            listView.getRefreshableView().removeFooterView(footerView);
            params.put("VIN", userInfoStore.getVin());
            params.put("PAGE_SIZE",20);
            params.put("CURRENT_PAGE", 1);
        } else {
            params.put("VIN", userInfoStore.getVin());
            params.put("PAGE_SIZE", 20);
            // Later loads also send CURRENT_PAGE 1; their position comes from LAST_ID, which the
            // previous successful batch set in the counter.
            params.put("CURRENT_PAGE", 1);
            params.put("LAST_ID", BussinessInsureContinueActivity.counter);
        }

        // Passed as the request key to sendRequestWithSession in doInBackground.
        request = new CompositeKey("2001", "20010082");
    }


}
