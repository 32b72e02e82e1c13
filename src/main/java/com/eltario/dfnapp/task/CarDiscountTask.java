/*
 * Fetches the list of car rental discount campaigns and shows it in a pull-to-refresh list.
 * onPreExecute runs on the UI thread: it limits the list to pull-from-start, removes the footer
 * and builds params and request. fetchData, on the background thread, wraps params under a PARAM
 * key and sends them with plain sendRequest. onPostExecute branches on return_type to show an
 * error screen, a footer message, or the parsed rows through the adapter. The constructor fixes
 * loadMode at 0, so each run replaces the adapter's data rather than appending.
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
import com.eltario.dfnapp.adapter.CarActivityAdapter;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public final class CarDiscountTask extends AsyncTask<Object, Object, HashMap<String, Object>> {
    HashMap<String, Object> result = new HashMap<String, Object>();
    HashMap<String, Object> params = new HashMap<String, Object>();
    CompositeKey request = null;
    private ArrayList dataList;
    private DfnSherlockActivity activity;
    private DfnApplication app;
    private CarActivityAdapter adapter;
    private View footerView;
    private PullToRefreshListView listView;
    /**
     * Set to 0 in the constructor, which selects the full-reload branches in onPreExecute and
     * onPostExecute.
     */
    private int loadMode;

    public CarDiscountTask(DfnSherlockActivity activity, DfnApplication app, PullToRefreshListView listView, View footerView, CarActivityAdapter adapter, ArrayList dataList) {
        this.activity = activity;
        this.app = app;
        this.listView = listView;
        this.footerView = footerView;
        this.adapter = adapter;
        this.dataList = dataList;
        this.loadMode = 0;

    }

    @Override
    protected final HashMap<String, Object> doInBackground(Object... obj) {
        return fetchData();
    }

    @Override
    protected final void onPostExecute(HashMap<String, Object> result) {
        super.onPostExecute(result);
        try {
            activity.setIndeterminateVisible(false);
            // 停止刷新
            listView.onRefreshComplete();

            // return_type 0 means the network failed and 3 that the request failed or threw in
            // fetchData; other values carry the reply in return_data.
            int retCode = StringUtils.toInt(result.get("return_type"));
            if (retCode == 0) {
                // 网络错误，显示网络错误页面
                activity.setContentView(R.layout.network_error_layout);
                TextView tv = (TextView) activity
                        .findViewById(R.id.error_msg);
                tv.setText(R.string.network_error);
            } else if (3 == retCode) {
                // 获取网络数据错误
                if (loadMode == 0) {
                    activity.setContentView(R.layout.network_error_layout);
                    TextView tv = (TextView) activity
                            .findViewById(R.id.error_msg);
                    tv.setText(R.string.network_returndata_error);
                } else {
                    TextView listViewFootView = (TextView) footerView
                            .findViewById(R.id.listview_foot_more);
                    // 不允许上拉刷新
                    listView.setMode(Mode.PULL_FROM_START);
                    listViewFootView.setText(R.string.network_returndata_error);
                    listView.getRefreshableView().addFooterView(footerView);
                }

            } else {
                // Reached for any return_type other than 0 and 3, so return_data is expected to
                // hold a DataResult; a missing or wrong value throws and lands in the catch below.
                DataResult dataResult = (DataResult) result.get("return_data");

                //如果返回码不等于0000。即不正常返回
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    Logger.e("GetCarTaskActivityTask", "获取租车优惠活动失败：" +dataResult.toString());

                    // A non-0000 code replaces the whole screen with the error layout whatever the
                    // loadMode is.
                    activity.setContentView(R.layout.network_error_layout);
                    TextView error_msg = (TextView) activity
                            .findViewById(R.id.error_msg);

                    //设置网络错误提示
                    error_msg.setText(R.string.getnotification_error);
                } else {
                    //如果返回结果不为空，读取列表数据
                    if (!"\"\"".equals(dataResult.getResult())) {
                        // The reply string is parsed with the shared object mapper into a plain
                        // list, so each row comes back as a map.
                        dataList = JsonUtil.getJsonObjectMapper().readValue(
                                dataResult.getResult(), ArrayList.class);

                        //打印返回结果
                        Logger.i("GetCarTaskActivityTask", "获取租车优惠活动成功：" + dataResult.getResult());

                        //将返回的dataList传给adapter，刷新数据
                        if (loadMode == 0) {
                            // With loadMode 0 the new rows replace whatever the adapter showed
                            // before.
                            adapter.replaceData(dataList);
                        }else {
                            adapter.addData(dataList);
                        }

                    } else {

                        // The empty JSON string literal means no campaigns: the list is cleared,
                        // the empty message goes into the footer, and the adapter is given the
                        // cleared list so earlier rows disappear.
                        TextView listViewFootView = (TextView) footerView
                                .findViewById(R.id.listview_foot_more);
                        if (loadMode == 0) {
                            listView.setMode(Mode.PULL_FROM_START);
                            listViewFootView.setText(R.string.getdata_empty);
                            dataList.clear();

                            if (adapter != null) {
                                adapter.replaceData(dataList);
                            }
                        } else {
                            // 不允许刷新（拉到底获取全部数据后）
                            listView.setMode(Mode.PULL_FROM_START);
                            listViewFootView.setText(R.string.getalldata_end);
                        }
                        // The footer is put back only here; onPreExecute removes it at the start
                        // of each run, so each run starts without it.
                        listView.getRefreshableView().addFooterView(footerView);
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures and missing views are reported with the same data-error text as
            // return_type 3.
            if (loadMode == 0) {
                activity.setContentView(R.layout.network_error_layout);
                TextView tv = (TextView) activity
                        .findViewById(R.id.error_msg);
                tv.setText(R.string.network_returndata_error);
            } else {
                TextView listViewFootView = (TextView) footerView
                        .findViewById(R.id.listview_foot_more);
                // 不允许上拉刷新
                listView.setMode(Mode.PULL_FROM_START);
                listViewFootView.setText(R.string.network_returndata_error);
                listView.getRefreshableView().addFooterView(footerView);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.setIndeterminateVisible(true);

        // Pull-up is disabled before loading because no paging parameters are sent with this
        // request.
        listView.setMode(Mode.PULL_FROM_START);
        if (loadMode == 0) {
            listView.getRefreshableView().removeFooterView(footerView);
            params.put("CITYNAME", "");
        }

        //RequestMapping地址
        request = new CompositeKey("2001","20010076");

        super.onPreExecute();
    }


    private HashMap<String, Object> fetchData() {
        try {
            // 实例化网络请求
            RouterRequester requester = new RouterRequester(activity, app);
            // 请求参数包装在PARAM下
            HashMap<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("PARAM", this.params);
            // Uses sendRequest rather than sendRequestWithSession as the other list tasks do; the
            // returned map replaces result.
            result = requester.sendRequest(requestParams, this.request);
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the initial result map is returned with return_type 3, so
            // onPostExecute shows the data-error text.
            result.put("return_type", 3);
        }
        return result;
    }
}
