/*
 * Loads the member's virtual points into a pull-to-refresh list. onPreExecute shows the progress
 * indicator, starts the refresh animation and puts the card number and request key into the params
 * and request fields. doInBackground sends those fields through RouterRequester off the main
 * thread. onPostExecute stops both indicators and then either replaces the whole screen with the
 * error layout or hands the parsed records to the adapter. Because fetchData reads what
 * onPreExecute wrote, the task relies on AsyncTask running those steps in that order.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.VirtualPointsAdapter;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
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
 * 获取会员虚拟积分任务
 */
public final class GetMemberVirtualPointsTask extends AsyncTask {

    /**
     * Holds the router's response. If the request throws, this initial map is returned with only
     * return_type 3 in it, which routes onPostExecute to the returned-data error.
     */
    HashMap resultMap = new HashMap();
    /**
     * Request body sent by fetchData. doInBackground's varargs parameter has the same name, but
     * fetchData reads this field, not the varargs.
     */
    HashMap params = new HashMap();
    /**
     * Stays null until onPreExecute sets it, so fetchData must not run before onPreExecute.
     */
    CompositeKey request = null;
    private DfnSherlockActivity activity;
    private DfnApplication app;
    private PullToRefreshListView listView;
    private View headerView;
    private View footerView;
    private VirtualPointsAdapter adapter;
    /**
     * Starts as the caller's list. A successful non-empty response clears that list in place, then
     * points this field at a new list that only this task and the adapter see.
     */
    private ArrayList list;

    /**
     * 构造方法
     *
     * @param activity 关联的activity
     */
    public GetMemberVirtualPointsTask(DfnSherlockActivity activity, DfnApplication app, PullToRefreshListView listView, View headerView, View footerView, VirtualPointsAdapter adapter, ArrayList list) {
        this.activity = activity;
        this.app = app;
        this.listView = listView;
        this.headerView = headerView;
        this.footerView = footerView;
        this.adapter = adapter;
        this.list = list;
    }

    /**
     * 获取数据
     *
     * @return 返回数据
     */
    private HashMap fetchData() {
        // Turns any exception from building or sending the request into return_type 3, so the task
        // finishes with an error screen instead of failing on the worker thread.
        try {
            RouterRequester routerRequester = new RouterRequester(activity, app);
            return resultMap = routerRequester.sendRequestWithSession(
                    params, request);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("return_type", 3);
            return resultMap;
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The varargs are ignored, so the task is started with execute() and no arguments.
        return fetchData();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        HashMap result = (HashMap) obj;
        super.onPostExecute(result);
        try {
            // Both indicators are stopped before any branch, so they also stop when the response
            // is an error or parsing throws.
            activity.setIndeterminateVisible(false);
            listView.onRefreshComplete();
            // return_type 0 shows the network error, 3 shows the returned-data error, and any
            // other value goes on to read return_data.
            int returnType = StringUtils.toInt(result.get("return_type"));
            if (0 == returnType) {
                activity.setContentView(R.layout.network_error_layout);
                TextView errorMsg = (TextView) activity
                        .findViewById(R.id.error_msg);
                errorMsg
                        .setText(R.string.network_error);
            } else if (3 == returnType) {
                activity.setContentView(R.layout.network_error_layout);
                TextView errorMsg = (TextView) activity
                        .findViewById(R.id.error_msg);
                errorMsg
                        .setText(R.string.network_returndata_error);
            } else {
                DataResult dataResult = (DataResult) result.get("return_data");
                // Any error code other than "0000" counts as a failure, even when a result string
                // is present.
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    Logger.e("GetMemberVirtualPointsTask",
                            "获取虚拟积分信息失败：" + dataResult.toString());
                    activity.setContentView(R.layout.network_error_layout);
                    TextView errorMsg = (TextView) activity
                            .findViewById(R.id.error_msg);
                    errorMsg
                            .setText(R.string.getvirtualpoints_error);
                } else if (!"\"\"".equals(dataResult.getResult())) {
                    // Reaching here means the result is not the two-character JSON empty string
                    // "\"\"". The header view is attached before parsing.
                    listView.getRefreshableView().addHeaderView(headerView);
                    //包含积分信息【Point】和虚拟积分集合【VirtualPoint】
                    list.clear();
                    // The parsed map must contain Point and VirtualPoint. Each is either an empty
                    // string or an array. If a key is missing, toString throws, and the catch
                    // shows the returned-data error.
                    HashMap memberData = JsonUtil
                            .getJsonObjectMapper().readValue(
                                    dataResult.getResult(), HashMap.class);
                    //会员卡余额
                    String userBalance = "";
                    // The balance is read only from the first Point record. String.valueOf turns a
                    // missing value into "null". For example, Point
                    // [{"MEMBER_CARD_BALANCE":120.5}] gives "120.5".
                    if (!(memberData.get("Point").toString().equals(""))) {
                        userBalance = String.valueOf(((HashMap) ((ArrayList) memberData
                                .get("Point")).get(0)).get("MEMBER_CARD_BALANCE"));
                    }
                    //虚拟积分集合
                    if (!(memberData.get("VirtualPoint").toString()
                            .equals(""))) {
                        ArrayList pointTempList = (ArrayList) memberData.get("VirtualPoint");
                        ArrayList pointList = new ArrayList();
                        for (HashMap virtualPoint : (ArrayList<HashMap>) pointTempList) {
                            // The same balance is copied into every virtual point record, so each
                            // adapter row can show it. With two records and balance "120.5", both
                            // get MEMBER_CARD_BALANCE "120.5".
                            virtualPoint.put("MEMBER_CARD_BALANCE", userBalance);
                            pointList.add(virtualPoint);
                        }
                        list = pointList;
                        Logger.i("GetMemberVirtualPointsTask",
                                "获取虚拟积分信息成功：" + dataResult.getResult());
                        // The adapter receives the new list, not the caller's cleared list.
                        adapter.setItems(list);
                    } else {
                        // The footer is removed before it is added again, so repeated refreshes
                        // never leave two copies. PULL_FROM_START turns off pull-up loading while
                        // the empty message shows.
                        listView.getRefreshableView().removeFooterView(footerView);
                        TextView moreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        moreText.setText(R.string.getdata_empty);
                        listView.getRefreshableView().addFooterView(footerView);
                    }
                } else {
                    // Same empty handling as above, here for a result that is the empty string
                    // literal instead of an empty VirtualPoint.
                    listView.getRefreshableView().removeFooterView(footerView);
                    TextView moreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    moreText.setText(R.string.getdata_empty);
                    listView.getRefreshableView().addFooterView(footerView);
                }
            }
        } catch (Exception e) {
            // Catches cast errors, JSON parse failures and missing keys from any step above, and
            // replaces the screen with the error layout.
            activity.setContentView(R.layout.network_error_layout);
            TextView errorMsg = (TextView) activity
                    .findViewById(R.id.error_msg);
            errorMsg.setText(R.string.network_returndata_error);
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.setIndeterminateVisible(true);
        listView.setRefreshing(true);
        UserInfoStore userInfoStore = UserInfoStore.getInstance(activity);
        // The card number comes from the UserInfoStore singleton, read on the main thread before
        // the background request starts.
        params.put("IC_CARD_NO", userInfoStore.getIcCardNo());
        // The two codes are passed unchanged to RouterRequester to select the backend operation.
        request = new CompositeKey("2001", "20010014");
        super.onPreExecute();
    }
}
