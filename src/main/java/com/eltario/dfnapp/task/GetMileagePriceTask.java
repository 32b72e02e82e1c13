/*
 * Loads the maintenance price for a vehicle at a dealer, then shows the car series and the part,
 * labour and total fees for the chosen level A to E. onPreExecute shows the indicator and fills
 * params from the VIN and dealer code. fetchData sends them in the background through
 * RouterRequester. After a successful non-empty response, onPostExecute fills the four TextViews
 * and starts GetMileageItemTask with the same layouts, level and brand code. So the item lists
 * load only after the price succeeds. The brand code and layouts are not used by this task's own
 * request; they are only passed on.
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
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取保养价格信息任务
 */
public final class GetMileagePriceTask extends AsyncTask {

    /**
     * Returned with return_type 3 when the request throws.
     */
    HashMap resultMap = new HashMap();
    HashMap params = new HashMap();
    CompositeKey request = null;

    private DfnSherlockActivity activity;
    private DfnApplication app;
    private TextView seriesView;
    private TextView partFeeView;
    private TextView workItemFeeView;
    private TextView totalView;
    private LinearLayout upperLayout;
    private LinearLayout lowerLayout;
    /**
     * Chooses which fee columns to show and is passed on as the package type of the item task.
     */
    private String level;
    private String vin;
    /**
     * Set to null by the constructor, and no shown code changes it. Whether CAR_SERIES_CN is sent
     * depends on the isBlank check in onPreExecute.
     */
    private String carSeries;
    private String dlrCode;
    private String brandCode;

    /**
     * 构造方法
     *
     * @param activity 关联的activity
     */
    public GetMileagePriceTask(DfnSherlockActivity activity, DfnApplication app, TextView seriesView, TextView partFeeView, TextView workItemFeeView, TextView totalView, LinearLayout upperLayout, LinearLayout lowerLayout, String level, String vin, String dlrCode, String brandCode) {
        this.activity = activity;
        this.app = app;
        this.seriesView = seriesView;
        this.partFeeView = partFeeView;
        this.workItemFeeView = workItemFeeView;
        this.totalView = totalView;
        this.upperLayout = upperLayout;
        this.lowerLayout = lowerLayout;
        this.level = level;
        this.vin = vin;
        this.carSeries = null;
        this.dlrCode = dlrCode;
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
            // Any exception becomes return_type 3, so a failed request ends on the returned-data
            // error screen.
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
        // The varargs are ignored. The request comes from fields set in onPreExecute.
        return fetchData();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        HashMap result = (HashMap) obj;
        super.onPostExecute(result);
        try {
            // The indicator is hidden before branching, so it stops on every path.
            activity.setIndeterminateVisible(false);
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
                // Any error code other than "0000" shows the price-specific error, and the item
                // task is never started.
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    Logger.e("GetMileagePriceTask",
                            "获取保养信息失败：" + dataResult.toString());
                    activity.setContentView(R.layout.network_error_layout);
                    TextView errorMsg = (TextView) activity
                            .findViewById(R.id.error_msg);
                    errorMsg
                            .setText(R.string.getdlrmileageprice_error);
                } else if (!"\"\"".equals(dataResult.getResult())) {
                    Logger.d("GetMileagePriceTask", "获取保养价格信息成功：" + dataResult.getResult());
                    ArrayList mileagePriceList = JsonUtil.getJsonObjectMapper()
                            .readValue(dataResult.getResult(), ArrayList.class);
                    // Only the first array element is used. An empty array throws here, and the
                    // catch shows the returned-data error.
                    HashMap priceData = (HashMap) mileagePriceList.get(0);
                    //头部车型，套餐价格级别（零件费、工时费、总金额）
                    seriesView.setText((CharSequence) priceData.get("CAR_SERIES_CN"));
                    // For example, level "B" reads PART_FEE_B, WORKITEM_FEE_B and TOTAL_B. Any
                    // value other than A to E leaves the fee views unchanged, but the item task
                    // still starts.
                    if ("A".equals(level)) {
                        // Fees must arrive as JSON strings. A numeric value fails the String cast
                        // and goes to the catch.
                        partFeeView.setText(((String) priceData.get("PART_FEE_A")).toString());
                        workItemFeeView.setText(((String) priceData.get("WORKITEM_FEE_A")).toString());
                        totalView.setText(((String) priceData.get("TOTAL_A")).toString());
                    } else if ("B".equals(level)) {
                        partFeeView.setText(((String) priceData.get("PART_FEE_B")).toString());
                        workItemFeeView.setText(((String) priceData.get("WORKITEM_FEE_B")).toString());
                        totalView.setText(((String) priceData.get("TOTAL_B")).toString());
                    } else if ("C".equals(level)) {
                        partFeeView.setText(((String) priceData.get("PART_FEE_C")).toString());
                        workItemFeeView.setText(((String) priceData.get("WORKITEM_FEE_C")).toString());
                        totalView.setText(((String) priceData.get("TOTAL_C")).toString());
                    } else if ("D".equals(level)) {
                        partFeeView.setText(((String) priceData.get("PART_FEE_D")).toString());
                        workItemFeeView.setText(((String) priceData.get("WORKITEM_FEE_D")).toString());
                        totalView.setText(((String) priceData.get("TOTAL_D")).toString());
                    } else if ("E".equals(level)) {
                        partFeeView.setText(((String) priceData.get("PART_FEE_E")).toString());
                        workItemFeeView.setText(((String) priceData.get("WORKITEM_FEE_E")).toString());
                        totalView.setText(((String) priceData.get("TOTAL_E")).toString());
                    }
                    // Started from onPostExecute on the main thread, where AsyncTask.execute must
                    // be called. A new instance is needed for each request, because a task can be
                    // executed only once.
                    GetMileageItemTask task = new GetMileageItemTask(activity, app, upperLayout, lowerLayout, level, brandCode);
                    task.execute();
                } else {
                    // A result equal to the empty string literal counts as "no price data", not as
                    // a failure.
                    Logger.e("GetMileagePriceTask", "无保养信息：" + dataResult.toString());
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
            // Covers parse errors, casts and the empty-array case above. The item task is not
            // started.
            Logger.e("GetMileagePriceTask", e.toString());
            activity.setContentView(R.layout.network_error_layout);
            TextView errorMsg = (TextView) activity
                    .findViewById(R.id.error_msg);
            errorMsg.setText(R.string.network_returndata_error);
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.setIndeterminateVisible(true);
        // VIN and DLR_CODE are always sent, even when null. Only the car series is optional.
        params.put("VIN", vin);
        if (!StringUtils.isBlank(carSeries)) {
            params.put("CAR_SERIES_CN", carSeries);
        }
        params.put("DLR_CODE", dlrCode);
        // The codes are passed unchanged to RouterRequester to select the backend operation.
        request = new CompositeKey("2001", "20010010");
        super.onPreExecute();
    }
}
