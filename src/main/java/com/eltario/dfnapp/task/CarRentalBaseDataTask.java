/*
 * Downloads the car rental value lists in the background and saves them to a local store, with
 * nothing shown on screen. onPreExecute on the UI thread opens the CarRentalDataDownloadHelper and
 * sets the request key. fetchData then sends the empty params map on the background thread.
 * onPostExecute logs each failure; on a non-empty success it replaces the stored rows, closes the
 * store and records the download time in AppConfig.
 */
package com.eltario.dfnapp.task;

import android.content.Context;
import android.os.AsyncTask;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.database.CarRentalDataDownloadHelper;
import com.eltario.dfnapp.model.CompositeKey;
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
 * 用于启动后台线程下载值列表数据
 */

public final class CarRentalBaseDataTask extends AsyncTask<Object, Object, HashMap<String, Object>> {
    HashMap<String, Object> result = new HashMap<String, Object>();
    HashMap<String, Object> params = new HashMap<String, Object>();
    CompositeKey request = null;
    private Context context;
    private DfnApplication app;
    /**
     * Created in onPreExecute so it exists before onPostExecute writes to it; it is closed only
     * after a successful write.
     */
    private CarRentalDataDownloadHelper store = null;
    private ArrayList rentalList;

    public CarRentalBaseDataTask(Context context,DfnApplication app) {
        super();
        this.context = context;
        this.app = app;
    }

    @Override
    protected final HashMap<String, Object> doInBackground(Object... obj) {
        return fetchData();
    }

    @Override
    protected final void onPostExecute(HashMap<String, Object> result) {
        super.onPostExecute(result);
        try {
            // Failures here are only logged; the stored data and the saved download date stay as
            // they were.
            int retCode = StringUtils.toInt(result.get("return_type"));
            if (retCode == 0) {
                // 网络错误
                Logger.e("GetCarRentalBaseDatasTask", "网络错误");
            } else if (3 == retCode) {
                Logger.e("GetCarRentalBaseDatasTask", "获取网络数据错误！");
            } else {
                DataResult dataResult = (DataResult) result
                        .get("return_data");

                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    Logger.e("GetCarRentalBaseDatasTask", "获取值列表失败：" + dataResult.toString());
                } else {
                    // A JSON empty string literal means no rows; the store and the download date
                    // are then left unchanged.
                    if (!"\"\"".equals(dataResult.getResult())) {
                        rentalList = JsonUtil.getJsonObjectMapper()
                                .readValue(dataResult.getResult(),
                                        ArrayList.class);
                        // 打印返回结果
                        Logger.i("GetCarRentalBaseDatasTask", "获取值列表成功：" + dataResult.getResult());
                        // 删除映射库中原有的值列表数据
                        store.replaceAll(rentalList);

                        // Closed right after the write, so this task does not use the store again.
                        store.close();

                        // 设置值列表下载时间
                        AppConfig appConfig = AppConfig
                                .getInstance(context);
                        // The download date is saved only after the rows are replaced, so if
                        // replaceAll throws, the old date is kept.
                        Properties props = new Properties();
                        props.setProperty("CARRENTALDATA_DOWNLOAD_DATE",
                                StringUtils.formatDate(new Date()));
                        appConfig.setProperties(props);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.e("GetCarRentalBaseDatasTask", ex);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The store is opened on the UI thread before the request starts.
        store = new CarRentalDataDownloadHelper(context);

        // RequestMapping地址
        request = new CompositeKey("2001","20010069");
    }


    private HashMap<String, Object> fetchData() {
        try {
            //实例化网络请求
            RouterRequester requester = new RouterRequester(this.context, this.app);
            // No parameters are ever added, so an empty map is sent.
            result = requester.sendRequest(this.params, this.request);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception leaves result as its initial empty map plus return_type 3, which
            // onPostExecute logs as a data error.
            result.put("return_type", 3);
        }
        return result;
    }
}
