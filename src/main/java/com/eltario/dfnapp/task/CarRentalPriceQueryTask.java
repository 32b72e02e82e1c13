/*
 * Loads one page of car rental price records into a pull-to-refresh list on a background thread.
 * onPreExecute runs on the UI thread: it shows the title-bar progress and fills params from
 * extraParams plus paging fields and the route key. doInBackground sends those params through
 * RouterRequester, and onPostExecute hides the progress and branches on return_type. A loadType of
 * 0 replaces the list and reports errors on a full error screen; any other value appends rows and
 * reports errors in the list footer. The static CarRentalPriceQueryActivity.defaultText links
 * loads: each success stores the last record's RSEQ there, and the next load-more sends it back.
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
import com.eltario.dfnapp.activity.carrental.CarRentalPriceQueryActivity;
import com.eltario.dfnapp.adapter.CarPriceAdapter;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public final class CarRentalPriceQueryTask extends AsyncTask
{
    private DfnSherlockActivity activity;
    private DfnApplication      app;
    private PullToRefreshListView listView;
    private View                footView;
    private CarPriceAdapter   adapter;
    private ArrayList           dataList;
    private int loadType;   //0-设置数据(刷新) 1-追加数据(加载更多)
    private int                 pageNo;
    /**
     * Reserve mode passed to the adapter through setReserveMode before every setItems or addItems
     * call.
     */
    private int                 position;

    /**
     * Response map handed to onPostExecute. When the send throws, the assignment never happens, so
     * return_type 3 is written into this initial empty map.
     */
    HashMap             result = new HashMap();
    /**
     * Filled in onPreExecute before doInBackground runs. requestData reads this field, not the
     * doInBackground varargs of the same name.
     */
    HashMap params = new HashMap();
    private HashMap             extraParams;      // 额外设置的查询条件和查询参数

    CompositeKey request = null;

    public CarRentalPriceQueryTask(DfnSherlockActivity activity, DfnApplication app,
            PullToRefreshListView listView, View footView, CarPriceAdapter adapter,
            ArrayList dataList, int loadType, HashMap extraParams, int pageNo,
            int position)
    {
        this.activity = activity;
        this.app = app;
        this.listView = listView;
        this.footView = footView;
        this.adapter = adapter;
        this.dataList = dataList;
        this.loadType = loadType;
        this.extraParams = extraParams;
        this.pageNo = pageNo;
        this.position = position;
    }

    /**
     * Runs on the worker thread and nests params under the "PARAM" key. Any exception becomes
     * return_type 3, so onPostExecute takes the data-error path instead of the task failing in the
     * background.
     */
    private HashMap requestData()
    {
        try
        {
            RouterRequester requester = new RouterRequester(activity, app);
            HashMap map = new HashMap();
            map.put("PARAM", params);
            result = requester.sendRequest(map,request);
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
                if (loadType == 0)
                {
                    activity.setContentView(R.layout.network_error_layout);
                    TextView errorTxt = (TextView) activity.findViewById(R.id.error_msg);
                    errorTxt.setText(R.string.network_returndata_error);
                }
                else
                {
                    // On load-more the rows already shown are kept and the message goes in the
                    // footer. Dropping pull-up stops further page requests until a pull-down
                    // refresh sets Mode.BOTH again.
                    TextView txt = (TextView) footView.findViewById(R.id.listview_foot_more);
                    listView.setMode(Mode.PULL_FROM_START);   //该listview只能下拉刷新
                    txt.setText(R.string.network_returndata_error);
                    listView.getRefreshableView().addFooterView(footView);
                }
            }
            else
            {
                DataResult data = (DataResult) dataMap.get("return_data");
                // With the constant as receiver, a null error code takes this failure branch
                // instead of throwing.
                if (!"0000".equalsIgnoreCase(data.getErrorCode()))
                {// 获取车型失败
                    Logger.e("GetCarRentalPriceQueryTask", "获取车型失败：" + data.toString());

                    activity.setContentView(R.layout.network_error_layout);
                    TextView errorTxt = (TextView) activity.findViewById(R.id.error_msg);
                    errorTxt.setText(R.string.getnotification_error);
                }
                else
                {// 返回车型信息
                    // A result of exactly two double-quote characters means no records; anything
                    // else is parsed as a JSON array of records.
                    if (!"\"\"".equals(data.getResult()))
                    {
                        // Replaces the field with the parsed list; the list given to the
                        // constructor is left untouched on this path.
                        dataList = JsonUtil.getJsonObjectMapper().readValue(data.getResult(),
                                                                            ArrayList.class);

                        Logger.i("GetCarRentalPriceQueryTask", "获取车型成功："
                                + data.getResult());
                       
                        
                        if (loadType == 0)
                        {
                        adapter.setReserveMode(position);
                            adapter.setItems(dataList);
                        }
                        else
                        {
                        	adapter.setReserveMode(position);
                            adapter.addItems(dataList);
                        }
                        //将本次最后一条记录的RSEQ存起来，加载更多时使用
                        CarRentalPriceQueryActivity.defaultText =  ((HashMap)dataList.get(dataList.size()-1)).get("RSEQ").toString();

                    }
                    else
                    {
						TextView txt = (TextView) footView.findViewById(R.id.listview_foot_more);

						// No data on refresh means an empty list with an empty-data footer. On
						// load-more it means the end of the data, so existing rows stay and the
						// footer says so.
						if (loadType == 0)
						{
							listView.setMode(Mode.PULL_FROM_START);
							txt.setText(R.string.getdata_empty);
	
							// Clears the constructor's list and gives it to the adapter so the
							// list shows no rows.
							dataList.clear();
							if (adapter != null)
							{
								adapter.setReserveMode(position);
								adapter.setItems(dataList);
							}
	
							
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
            // Failed casts, parsing and null results land here and are reported like return_type
            // 3, split again by loadType.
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
        // A refresh re-enables both pull directions and removes any end or error footer left by an
        // earlier load.
        if (loadType == 0)
        {
            listView.setMode(Mode.BOTH);
            listView.getRefreshableView().removeFooterView(footView);
            // extraParams goes in first so the paging keys below override any same-named entries.
            // HashMap.putAll throws on a null map, so extraParams must not be null.
            params.putAll(extraParams);
            params.put("PAGENO", pageNo+"");
            params.put("SIZE", "20");
            // RSEQ is blank on refresh so results start from the beginning. CLASSNO and
            // RESERVEFLAG are blank in both modes.
            params.put("RSEQ", "");
            params.put("CLASSNO", "");
            params.put("RESERVEFLAG", "");
        }
        else
        {
            params.putAll(extraParams);
            params.put("PAGENO", pageNo+"");
            params.put("SIZE", "20");
            // Continues after the last record of the previous successful load, as stored in
            // defaultText.
            params.put("RSEQ", CarRentalPriceQueryActivity.defaultText);
            params.put("CLASSNO", "");
            params.put("RESERVEFLAG", "");
        }
        request = new CompositeKey("2001", "20010072");
        super.onPreExecute();
    }
}
