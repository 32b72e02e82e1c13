/*
 * Fetches the maintenance items for a package type and car brand, and adds them as TextViews to
 * two caller-owned LinearLayouts. Items with ITEM_TYPE 1 go to the upper layout and items with
 * ITEM_TYPE 0 go to the lower one. onPreExecute only fills params and request, which fetchData
 * then sends through RouterRequester in the background. onPostExecute hides the indicator and then
 * builds views or shows an error screen. GetMileagePriceTask starts this task after its own price
 * request succeeds, passing its level as the type.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.DensityUtil;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取保养项目细节任务
 */
public final class GetMileageItemTask extends AsyncTask {

    /**
     * Returned with return_type 3 when the request throws, so onPostExecute shows the
     * returned-data error.
     */
    HashMap resultMap = new HashMap();
    HashMap params = new HashMap();
    /**
     * Set only in onPreExecute, which AsyncTask runs before doInBackground.
     */
    CompositeKey request = null;

    private DfnSherlockActivity activity;
    private DfnApplication app;
    private LinearLayout upperLayout;
    private LinearLayout lowerLayout;
    /**
     * Sent as COMB_TYPE. GetMileagePriceTask passes its price level, for example "A".
     */
    private String type;
    private String brandCode;

    /**
     * 构造方法
     *
     * @param activity 关联的activity
     */
    public GetMileageItemTask(DfnSherlockActivity activity, DfnApplication app, LinearLayout upperLayout, LinearLayout lowerLayout, String type, String brandCode) {
        this.activity = activity;
        this.app = app;
        this.upperLayout = upperLayout;
        this.lowerLayout = lowerLayout;
        this.type = type;
        this.brandCode = brandCode;
    }

    /**
     * 获取数据
     *
     * @return 返回数据
     */
    private HashMap fetchData() {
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
        // The varargs are ignored. The request uses the params field filled in onPreExecute.
        return fetchData();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        HashMap result = (HashMap) obj;
        super.onPostExecute(result);
        try {
            // Hides the progress indicator, which this task never shows itself.
            activity.setIndeterminateVisible(false);
            // 0 means the network failed, 3 means the request threw or the data was bad, and any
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
                // Any error code other than "0000" shows the item-specific error and builds no
                // views.
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    Logger.e("GetMileageItemTask",
                            "获取保养项目信息失败：" + dataResult.toString());
                    activity.setContentView(R.layout.network_error_layout);
                    TextView errorMsg = (TextView) activity
                            .findViewById(R.id.error_msg);
                    errorMsg
                            .setText(R.string.getdlrmileageitem_error);
                } else if (!"\"\"".equals(dataResult.getResult())) {
                    Logger.d("GetMileageItemTask", "获取保养项目信息成功：" + dataResult.getResult());
                    // Expects a JSON array of objects. Each object needs a string ITEM_TYPE and an
                    // ITEM_CONTENT.
                    ArrayList mileageItemList = JsonUtil
                            .getJsonObjectMapper().readValue(
                                    dataResult.getResult(), ArrayList.class);

                    //上方内容
                    upperLayout.setPadding(DensityUtil.dpToPx(activity, 10.0f), DensityUtil.dpToPx(activity, 10.0f),
                            DensityUtil.dpToPx(activity, 10.0f), DensityUtil.dpToPx(activity, 10.0f));
                    // The list is walked twice: once for ITEM_TYPE 1 (upper) and once for 0
                    // (lower). Each layout keeps response order, and any other type value appears
                    // in neither.
                    for (HashMap mileageItem : (ArrayList<HashMap>) mileageItemList) {
                        // ITEM_TYPE must be a numeric string. A number in the JSON fails the
                        // String cast, and text fails parseInt. Either lands in the catch, which
                        // replaces the screen even if some views were already added.
                        if (1 == Integer.parseInt((String) mileageItem.get("ITEM_TYPE"))) {
                            TextView upper = new TextView(activity);
                            // Each entry gets a trailing ";". A missing ITEM_CONTENT shows as
                            // "null;".
                            upper.setText((String) mileageItem.get("ITEM_CONTENT") + ";");
                            upper.setTextColor(activity.getResources().getColor(R.color.selected_tabtext));
                            upper.setTextSize(15.0f);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // setMargins takes raw pixels, while the layout padding above is
                            // converted from 10dp through DensityUtil. So on a denser screen the
                            // padding grows but these margins stay 10px.
                            params.setMargins(10, 5, 10, 0);
                            upperLayout.addView(upper, params);
                        }
                    }

                    //下方内容
                    lowerLayout.setPadding(DensityUtil.dpToPx(activity, 10.0f), DensityUtil.dpToPx(activity, 10.0f),
                            DensityUtil.dpToPx(activity, 10.0f), DensityUtil.dpToPx(activity, 10.0f));
                    for (HashMap mileageItem : (ArrayList<HashMap>) mileageItemList) {
                        if (0 == Integer.parseInt((String) mileageItem.get("ITEM_TYPE"))) {
                            TextView lower = new TextView(activity);
                            lower.setText((String) mileageItem.get("ITEM_CONTENT") + ";");
                            lower.setTextColor(activity.getResources().getColor(R.color.selected_tabtext));
                            // Lower items use 14 instead of 15, so they read as secondary to the
                            // upper items.
                            lower.setTextSize(14.0f);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(10, 5, 10, 0);
                            lowerLayout.addView(lower, params);
                        }
                    }

                } else {
                    // An empty result blanks the error title and shows the "no data" message in
                    // place of the whole screen.
                    Logger.e("GetMileageItemTask", "无保养项目信息：" + dataResult.toString());
                    activity.setContentView(R.layout.network_error_layout);
                    TextView errorTitle = (TextView) activity
                            .findViewById(R.id.error_title);
                    errorTitle.setText("");
                    TextView errorMsg = (TextView) activity
                            .findViewById(R.id.error_msg);
                    errorMsg.setText(R.string.getdata_empty);
                }
            }
        } catch (Exception e) {
            // Logs the exception before switching to the error layout, so the cause is kept.
            Logger.e("GetMileageItemTask", e.toString());
            activity.setContentView(R.layout.network_error_layout);
            TextView errorMsg = (TextView) activity
                    .findViewById(R.id.error_msg);
            errorMsg.setText(R.string.network_returndata_error);
        }
    }

    @Override
    protected final void onPreExecute() {
        // Unlike the other tasks, this one neither shows the indicator nor calls super. It only
        // prepares the request.
        params.put("COMB_TYPE", type);
        params.put("CAR_BRAND_CODE", brandCode);
        request = new CompositeKey("2001", "20010048");
    }
}
