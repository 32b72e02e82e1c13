/*
 * Loads one page of notification-centre messages in the background and shows it in a
 * pull-to-refresh list. onPreExecute, on the UI thread, builds the request from the user's VIN and
 * the page number; when loading more it also adds the last message id kept in
 * NotifycationCenterActivity.pageIndex. doInBackground sends the request with the session.
 * onPostExecute fills or extends the adapter and saves the last id back into pageIndex for the
 * next load. Failures replace the whole screen with an error layout on a first load, or show the
 * error in the list footer when loading more.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.activity.NotifycationCenterActivity;
import com.eltario.dfnapp.adapter.NotificationAdapter;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取通知中心消息列表任务
 */
public final class GetNotificationTask extends AsyncTask {

    /**
     * Starts empty so fetchData can mark an exception as return_type 3 even when no reply was
     * received.
     */
    HashMap resultMap = new HashMap();
    /**
     * Filled in onPreExecute and read in the background; this field is distinct from the
     * doInBackground varargs of the same name.
     */
    HashMap params = new HashMap();
    CompositeKey request = null;
    private final String logTag = "GetNotificationTask";
    private final DfnSherlockActivity activity;
    private final DfnApplication app;
    private final PullToRefreshListView listView;
    private final View footerView;
    private final NotificationAdapter adapter;
    private final int loadMode;    //加载模式：0为首次加载，其他为加载更多
    private final int pageNumber;  //当前已加载的页码
    /**
     * The caller's list: replaced by the parsed page on success, and cleared in place on an empty
     * first load.
     */
    private ArrayList list;

    /**
     * 构造方法
     *
     * @param activity 关联的activity
     */
    public GetNotificationTask(DfnSherlockActivity activity, DfnApplication app, PullToRefreshListView listView, View footerView, NotificationAdapter adapter, ArrayList list, int loadMode, int pageNumber) {
        this.activity = activity;
        this.app = app;
        this.listView = listView;
        this.footerView = footerView;
        this.adapter = adapter;
        this.list = list;
        this.loadMode = loadMode;
        this.pageNumber = pageNumber;
    }

    /**
     * 获取数据
     *
     * @return 返回数据
     */
    private HashMap fetchData() {
        // Any exception from the router becomes return_type 3, which onPostExecute shows as a data
        // error.
        try {
            RouterRequester routerRequester = new RouterRequester(this.activity, app);
            // The reply also replaces resultMap.
            return resultMap = routerRequester.sendRequestWithSession(params, request);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("return_type", 3);
            return resultMap;
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchData();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        HashMap result = (HashMap) obj;
        super.onPostExecute(result);
        // Every exception in handling the reply goes to the catch block below, including a missing
        // return_data and a JSON parse failure.
        try {
            // Busy indicators are cleared before any branch runs.
            this.activity.setIndeterminateVisible(false);
            listView.onRefreshComplete();
            int returnType = StringUtils.toInt(result.get("return_type"));
            // return_type 0 replaces the screen with the network-error layout even when loading
            // more.
            if (0 == returnType) { //请求失败
                this.activity.setContentView(R.layout.network_error_layout);
                TextView errorMsg = (TextView) this.activity.findViewById(R.id.error_msg);
                errorMsg.setText(R.string.network_error);
            } else if (3 == returnType) {    //返回数据错误
                if (loadMode == 0) {
                    this.activity.setContentView(R.layout.network_error_layout);
                    TextView errorMsg = (TextView) this.activity.findViewById(R.id.error_msg);
                    errorMsg.setText(R.string.network_returndata_error);
                } else {
                    TextView moreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    moreText.setText(R.string.network_returndata_error);
                    listView.getRefreshableView().addFooterView(footerView);
                }
            } else {
                DataResult dataResult = (DataResult) result.get("return_data");
                // A platform code other than "0000" replaces the screen, whatever loadMode is.
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    Logger.e(logTag, "获取通知失败：" + dataResult.toString());
                    this.activity.setContentView(R.layout.network_error_layout);
                    TextView errorMsg = (TextView) this.activity.findViewById(R.id.error_msg);
                    errorMsg.setText(R.string.getnotification_error);
                } else if (!"\"\"".equals(dataResult.getResult())) {    //拿到数据
                    // Any result other than the JSON text of an empty string is parsed as an array
                    // of message maps, each expected to carry MSG_ID.
                    list = JsonUtil.getJsonObjectMapper().readValue(dataResult.getResult(), ArrayList.class);
                    Logger.i(logTag, "获取通知成功：" + dataResult.getResult());

                    // A first load replaces the adapter's items and load-more appends them. If the
                    // parsed array is empty, the last index is -1 and get throws, so the catch
                    // block shows a data error. pageIndex is static, so every task reads and
                    // overwrites the same value.
                    if (loadMode == 0) {
                        adapter.setItems(list);
                    } else {
                        adapter.addItems(list);
                    }
                    //以最后一条消息的id作为下次请求的LAST_ID
                    NotifycationCenterActivity.pageIndex = StringUtils.toInt(((HashMap) list.get(list.size() - 1)).get("MSG_ID"));
                } else {    //没有拿到数据
                    TextView moreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
                    // An empty first load clears the shown rows and the footer says there is no
                    // data; an empty load-more keeps the rows and the footer marks the end.
                    if (loadMode == 0) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        moreText.setText(R.string.getdata_empty);
                        list.clear();
                        if (adapter != null) {
                            adapter.setItems(list);
                        }
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        moreText.setText(R.string.getalldata_end);
                    }
                    // Pull-up is switched off as the footer is added, so no load-more runs until a
                    // first load removes the footer in onPreExecute.
                    listView.getRefreshableView().addFooterView(footerView);
                }
            }
        } catch (Exception e) {
            // Same split as return_type 3: a full-screen error on a first load, a footer message
            // when loading more.
            if (loadMode == 0) {
                this.activity.setContentView(R.layout.network_error_layout);
                TextView errorMsg = (TextView) this.activity.findViewById(R.id.error_msg);
                errorMsg.setText(R.string.network_returndata_error);
            } else {
                TextView moreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                moreText.setText(R.string.network_returndata_error);
                listView.getRefreshableView().addFooterView(footerView);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        //显示等待框
        activity.setIndeterminateVisible(true);
        // The refresh indicator is shown even when the load was started by code rather than by a
        // gesture.
        listView.setRefreshing(true);
        HashMap userInfo = app.getPersonalInfo();
        params.put("VIN", userInfo.get("VIN"));
        params.put("PAGE_SIZE", 20);
        // CURRENT_PAGE is one-based: pageNumber 0 requests page 1, and pageNumber 2 requests page
        // 3.
        params.put("CURRENT_PAGE", pageNumber + 1);
        if (loadMode == 0) { //首次加载
            // A first load re-enables pull-up and removes any end-of-list or error footer left by
            // an earlier load.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.getRefreshableView().removeFooterView(footerView);
        } else {
            // Only load-more sends LAST_ID, taken from the static pageIndex that the previous
            // successful load set.
            params.put("LAST_ID", NotifycationCenterActivity.pageIndex);
        }
        // Built here, before doInBackground runs; fetchData is its only reader.
        request = new CompositeKey("2001", "20010006");
        super.onPreExecute();
    }
}
