/*
 * Loads one day's driving detail list for the current vehicle into a pull-to-refresh list, from
 * either the server or a cache kept by the application. onPreExecute runs first on the UI thread
 * and fills the request parameters, the request key and the cache key. doInBackground then either
 * sends the request or reads the cached list into the result map. onPostExecute turns that map
 * into the list, an empty-list footer or an error screen. A successful server reply is parsed from
 * JSON, shown, cached under the same key, and its fetch date is stored in the app properties.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.DriveDetailAdapter;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.AppConfig;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * 获取驾驶明细
 */
public final class GetDriveDetailTask extends AsyncTask {

    private DfnSherlockActivity activity;
    private DfnApplication       app;
    private PullToRefreshListView       listView;
    private View               footerView;
    private DriveDetailAdapter  adapter;
    private ArrayList dataList;
    private String   driveDate;
    private boolean  forceRefresh;
    HashMap                 resultMap         = new HashMap();
    /**
     * params and request are filled by onPreExecute before doInBackground reads them; resultMap is
     * filled by doInBackground and handed to onPostExecute.
     */
    HashMap                 params            = new HashMap();
    CompositeKey request         = null;
    /**
     * Only a prefix until onPreExecute appends the VIN and drive date. For VIN V1 and date D the
     * key becomes greendrive_listinfo_V1_D, so each vehicle and day has its own cache entry.
     */
    String           cacheKeyPrefix    = "greendrive_listinfo_";

    public GetDriveDetailTask(DfnSherlockActivity activity, DfnApplication app, PullToRefreshListView listView, View footerView,DriveDetailAdapter adapter, ArrayList dataList, String driveDate,boolean forceRefresh) {
        this.activity = activity;
        this.app = app;
        this.listView = listView;
        this.footerView = footerView;
        this.adapter = adapter;
        this.dataList = dataList;
        this.driveDate = driveDate;
        this.forceRefresh=forceRefresh;
    }

    private HashMap fetchDriveDetail() {
        // Goes to the server only when there is a connection, the outdated check with argument 2
        // passes, and either nothing is cached under the key or a refresh is forced. In every
        // other case the cached list is used, including when offline.
        if (app.isNetworkConnected() && (!app.hasCachedObject(cacheKeyPrefix) || forceRefresh) && StringUtils.isGreenInfoOutdated(activity,2)) {
            try {
                RouterRequester requester = new RouterRequester(activity, app);
                // If the request throws, this assignment is skipped, so the initial empty map gets
                // return_type 3, which onPostExecute shows as a data error.
                resultMap = requester.sendRequestWithSession(params, request);
            } catch (Exception e) {
                e.printStackTrace();
                resultMap.put("return_type", 3);
            }
        } else {
            ArrayList temList = new ArrayList();
            temList = (ArrayList) app.loadCachedObject(cacheKeyPrefix);
            // A missing cache entry becomes an empty list, so the screen shows an empty adapter
            // rather than an error.
            if (temList == null) {
                temList = new ArrayList();
            }
            resultMap.put("return_list", temList);
        }
        return resultMap;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return fetchDriveDetail();
    }

    @Override
    protected final void onPostExecute(Object resultMap1) {
        HashMap resultMap = (HashMap) resultMap1;
        super.onPostExecute(resultMap);
        activity.setIndeterminateVisible(false);
        listView.onRefreshComplete();
        // return_list is what the cache path puts in the map; when it is present, the else branch
        // below shows that list directly.
        if (!resultMap.containsKey("return_list")) {
            int returntype = StringUtils.toInt(resultMap.get("return_type"));
            // return_type 0 and 3 replace the whole screen with the error layout. Any other value
            // is treated as carrying a DataResult under return_data.
            if (returntype == 0) {
                activity.setContentView(R.layout.network_error_layout);
                TextView viewById = (TextView) activity.findViewById(R.id.error_msg);
                viewById.setText(R.string.network_error);
            } else if (3 == returntype) {
                activity.setContentView(R.layout.network_error_layout);
                TextView viewById = (TextView) activity.findViewById(R.id.error_msg);
                viewById.setText(R.string.network_returndata_error);
            } else {
                DataResult returndata = (DataResult)resultMap.get("return_data");
                // Error code 0000, with case ignored, means success; anything else is logged and
                // shown as an error screen.
                if(!"0000".equalsIgnoreCase(returndata.getErrorCode())) {
                    Logger.e("GetNotificationTask", "获取驾驶明细失败：" + returndata.toString());
                    activity.setContentView(R.layout.network_error_layout);
                    TextView viewById = (TextView) activity.findViewById(R.id.error_msg);
                    viewById.setText(R.string.getinsure_error);
                } else {
                    try {
                        // A result equal to the two-character string of empty quotes means no
                        // records. In that case the footer with the empty message is added and the
                        // list is limited to pull-down refresh.
                        if (!"\"\"".equals(returndata.getResult())) {
                            // clear() empties the list object the caller passed in, and then the
                            // field is pointed at the newly parsed list. The caller's reference
                            // ends up empty while the adapter gets the new list.
                            dataList.clear();
                            dataList = JsonUtil.getJsonObjectMapper().readValue(returndata.getResult(), ArrayList.class);
                            Logger.i("GetNotificationTask", "获取驾驶明细成功：" + returndata.getResult());
                            adapter.setItems(dataList);
                            // Cached under the same per-VIN, per-date key that the fetch checks,
                            // so a later run without forceRefresh can read it back.
                            app.saveCachedObject(dataList,cacheKeyPrefix);
                            AppConfig appConfig = AppConfig.getInstance(activity);
                            Properties pro = new Properties();
                            // Records the current formatted date under
                            // GETGREENINFO_CURRENT_DATE_LIST in the app properties.
                            pro.setProperty("GETGREENINFO_CURRENT_DATE_LIST", StringUtils.formatDate(new Date()));
                            appConfig.saveProperties(pro);

                        } else {
                            TextView moreTextView = (TextView) footerView.findViewById(R.id.listview_foot_more);
                            listView.setMode(Mode.PULL_FROM_START);
                            moreTextView.setText(R.string.getdata_empty);
                            listView.getRefreshableView().addFooterView(footerView);
                        }
                    } catch (Exception e) {
                        // Any parse, cache or property failure replaces the screen with the
                        // data-error layout.
                        activity.setContentView(R.layout.network_error_layout);
                        TextView viewById = (TextView) activity.findViewById(R.id.error_msg);
                        viewById.setText(R.string.network_returndata_error);
                    }
                }
            }
        } else {
            ArrayList new_village_infos = (ArrayList) resultMap.get("return_list");
            adapter.setItems(new_village_infos);
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.setIndeterminateVisible(true);
        listView.setRefreshing(true);
        UserInfoStore userInfoStore=UserInfoStore.getInstance(activity);
        // Removing the footer clears any empty-list notice from an earlier run; onPostExecute adds
        // it back only for an empty result.
        listView.getRefreshableView().removeFooterView(footerView);
        params.put("VIN", userInfoStore.getVin());
        params.put("DRIVE_DATE", driveDate);
        // Passed as the request key to sendRequestWithSession in doInBackground.
        request = new CompositeKey("2001", "20010058");

        UserInfoStore userInfo = UserInfoStore.getInstance(activity);
        cacheKeyPrefix+= userInfo.getVin() + "_" + driveDate;
        super.onPreExecute();
    }
}
