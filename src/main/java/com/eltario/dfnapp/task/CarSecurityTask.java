/*
 * Fetches a page of vehicle security messages for the stored VIN and shows them in a
 * pull-to-refresh list. onPreExecute runs on the UI thread: it starts the progress indicators and
 * fills params and the route key. doInBackground sends those params with the session through
 * RouterRequester, and onPostExecute branches on return_type. A loadType of 0 replaces the list
 * and reports errors on a full error screen; any other value appends rows and reports errors in
 * the footer. The static CarSecurityActivity.refreshMode carries the last MESSAGE_ID of one load
 * into the next load-more request as LAST_ID.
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
import com.eltario.dfnapp.activity.carwings.CarSecurityActivity;
import com.eltario.dfnapp.adapter.CarSecurityAdapter;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public final class CarSecurityTask extends AsyncTask
{
    private DfnSherlockActivity activity;
    private DfnApplication      app;
    private PullToRefreshListView listView;
    private View                footView;
    private CarSecurityAdapter  adapter;
    private ArrayList           dataList;
    private int loadType;   //0-设置数据(刷新) 1-追加数据(加载更多)

    /**
     * Response map. When the send throws, this initial empty map is kept and return_type 3 is
     * written into it.
     */
    HashMap             result = new HashMap();
    /**
     * Request fields built in onPreExecute; requestData reads this field, not the doInBackground
     * varargs of the same name.
     */
    HashMap             params = new HashMap();

    CompositeKey request = null;

    public CarSecurityTask(DfnSherlockActivity activity, DfnApplication app,
            PullToRefreshListView listView, View footView, CarSecurityAdapter adapter,
            ArrayList dataList, int loadType)
    {
        this.activity = activity;
        this.app = app;
        this.listView = listView;
        this.footView = footView;
        this.adapter = adapter;
        this.dataList = dataList;
        this.loadType = loadType;
    }

    /**
     * Runs on the worker thread and sends params unwrapped via sendRequestWithSession. Any
     * exception becomes return_type 3 so onPostExecute shows the data-error path.
     */
    private HashMap requestData()
    {
        try
        {
            RouterRequester requester = new RouterRequester(activity, app);
            result = requester.sendRequestWithSession(params, request);  
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result.put("return_type", 3);
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        return requestData();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        HashMap dataMap = (HashMap) result;
        try
        {
            // 隐藏标题栏进度条
            activity.setIndeterminateVisible(false);
            // Ends the pull state that onPreExecute started with setRefreshing, before any branch
            // runs.
            listView.onRefreshComplete();
            int returnType = StringUtils.toInt(dataMap.get("return_type"));
            // 返回类型：0-网络错误 3-服务器、客户端数据异常 其他-请求成功
            if (0 == returnType)
            { // 网络错误
                activity.setContentView(R.layout.network_error_layout);
                TextView errorTxt = (TextView) activity.findViewById(R.id.error_msg);
                errorTxt.setText(R.string.network_error);
            }
            else if (3 == returnType)
            { // 服务器、客户端数据异常
                // Refresh failures replace the whole screen. Load-more failures keep the rows, put
                // the message in the footer and drop pull-up until the next refresh restores
                // Mode.BOTH.
                if (loadType == 0)
                {
                    activity.setContentView(R.layout.network_error_layout);
                    TextView errorTxt = (TextView) activity.findViewById(R.id.error_msg);
                    errorTxt.setText(R.string.network_returndata_error);
                }
                else
                {
                    TextView txt = (TextView) footView.findViewById(R.id.listview_foot_more);
                    listView.setMode(Mode.PULL_FROM_START);
                    txt.setText(R.string.network_returndata_error);
                    listView.getRefreshableView().addFooterView(footView);
                }
            }
            else
            {
                DataResult data = (DataResult) dataMap.get("return_data");
                // With the constant as receiver, a null error code takes the failure branch
                // instead of throwing.
                if (!"0000".equalsIgnoreCase(data.getErrorCode()))
                {// 获取车辆安防失败
                    Logger.e("GetCarSecurityTask", "获取车辆安防失败：" + data.toString());

                    activity.setContentView(R.layout.network_error_layout);
                    TextView errorTxt = (TextView) activity.findViewById(R.id.error_msg);
                    errorTxt.setText(R.string.getcarsecurity_error);
                }
                else
                {// 返回车辆安防信息
                    // Exactly two double-quote characters mean no messages; anything else is
                    // parsed as a JSON array.
                    if (!"\"\"".equals(data.getResult()))
                    {
                        dataList = JsonUtil.getJsonObjectMapper().readValue(data.getResult(),
                                                                            ArrayList.class);

                        Logger.i("GetCarSecurityTask", "获取车辆安防成功：" + data.getResult());

                        // Refresh replaces the adapter's rows; load-more appends to them.
                        if (loadType == 0)
                        {
                            adapter.setItems(dataList);
                        }
                        else
                        {
                            adapter.addItems(dataList);
                        }
                        // Example: a last record with MESSAGE_ID 905 sets refreshMode to 905,
                        // which the next load-more sends as LAST_ID. An empty array makes
                        // get(size-1) throw and ends in the catch block.
                        CarSecurityActivity.refreshMode = StringUtils.toInt(((HashMap)dataList.get(dataList.size()-1)).get("MESSAGE_ID"));
                    }
                    else
                    {
                        TextView txt = (TextView) footView.findViewById(R.id.listview_foot_more);

                        // No data on refresh shows an empty-data footer over an empty list. On
                        // load-more it marks the end of the data and keeps the existing rows.
                        if (loadType == 0)
                        {
                            listView.setMode(Mode.PULL_FROM_START);
                            txt.setText(R.string.getdata_empty);

                            // Clears the constructor's list, then gives it to the adapter so no
                            // rows remain.
                            dataList.clear();
                            if (adapter != null)
                                adapter.setItems(dataList);
                        }
                        else
                        {
                            listView.setMode(Mode.PULL_FROM_START);
                            txt.setText(R.string.getalldata_end);
                        }
                        listView.getRefreshableView().addFooterView(footView);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from casting, parsing or view lookups is reported like return_type 3,
            // split by loadType.
            if (loadType == 0)
            {
                activity.setContentView(R.layout.network_error_layout);
                TextView errorTxt = (TextView) activity.findViewById(R.id.error_msg);
                errorTxt.setText(R.string.network_returndata_error);
            }
            else
            {
                TextView txt = (TextView) footView.findViewById(R.id.listview_foot_more);
                listView.setMode(Mode.PULL_FROM_START);
                txt.setText(R.string.network_returndata_error);
                listView.getRefreshableView().addFooterView(footView);
            }
        }
    }

    @Override
    protected final void onPreExecute()
    {
        // 显示在标题栏的进度条
        activity.setIndeterminateVisible(true);
        // Shows the pull indicator; onRefreshComplete in onPostExecute hides it.
        listView.setRefreshing(true);
        UserInfoStore userInfo = UserInfoStore.getInstance(activity);
        if (loadType == 0)
        {
            // A refresh re-enables both directions and removes any end or error footer from an
            // earlier load.
            listView.setMode(Mode.BOTH);
            listView.getRefreshableView().removeFooterView(footView);

            // VIN, message type, page size and page number are the same in both modes; only
            // LAST_ID marks a load-more.
            params.put("VIN", userInfo.getVin());
            params.put("MSG_TYPE_CODE", 6);
            params.put("PAGE_SIZE", 20);
            params.put("CURRENT_PAGE", 1);
        }
        else
        {
            params.put("VIN", userInfo.getVin());
            params.put("MSG_TYPE_CODE", 6);
            params.put("PAGE_SIZE", 20);
            params.put("CURRENT_PAGE", 1);
            // Continues after the last message of the previous successful load.
            params.put("LAST_ID", CarSecurityActivity.refreshMode);
        }

        // Route key read by requestData; built here so it exists before doInBackground runs.
        request = new CompositeKey("2001", "20010035");

        super.onPreExecute();
    }
}
