/*
 * Loads the signed-in car's insurance record by VIN and writes its fields into text views already
 * present in the activity's layout. onPreExecute on the UI thread shows the busy indicator and
 * builds a one-row request, and fetchData sends it on the background thread. onPostExecute on the
 * UI thread checks return_type and the reply's error code, parses the JSON array, and fills the
 * compulsory and business insurance views from the first row. Network, request and parse failures
 * replace the screen with the error layout, while an empty reply only shows a toast and leaves the
 * screen as it was.
 */
package com.eltario.dfnapp.task;

import android.os.AsyncTask;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 请求汽车保险信息异步任务
 */
public final class CarInsureInfoTask extends AsyncTask<Object, Object, HashMap<String, Object>> {
    // 日志Tag
    private final String tag = "GetCarInsureInfoTask";
    /**
     * Set by fetchData on the background thread; it starts empty so a thrown request still returns
     * a map carrying return_type 3.
     */
    HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * Built in onPreExecute from the VIN in the app's personal info, with a page size of one row.
     */
    HashMap<String, Object> params = new HashMap<String, Object>();
    CompositeKey request = null;
    private final DfnSherlockActivity activity;
    private final DfnApplication app;
    /**
     * Parsed reply; only element 0 is read, each element being a map of field names to values.
     */
    private ArrayList insureList;
    /**
     * These views are looked up from the activity only after a non-empty reply arrives, so the
     * current layout must contain every one of these ids. A missing id yields null, and the
     * exception that follows falls into the catch.
     */
    private TextView insureDlrView;
    private TextView constraintInsureNoView;
    private TextView constraintInsureCompanyView;
    private TextView constraintInsureFeeView;
    private TextView constraintValidityDateView;
    private TextView constraintSignDateView;
    private TextView businessInsureNoView;
    private TextView businessInsureCompanyView;
    private TextView businessInsureFeeView;
    private TextView businessValidityDateView;
    private TextView businessSignDateView;
    private TextView businessInsureTypeView;
    private TextView constraintInsureDayView;
    private TextView businessInsureDayView;


    public CarInsureInfoTask(DfnSherlockActivity activity, DfnApplication app) {
        this.activity = activity;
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
            activity.setIndeterminateVisible(false);

            // 0 is a network failure and 3 a failed or thrown request; both replace the content
            // with the error layout.
            int retCode = StringUtils.toInt(result.get("return_type"));

            if (retCode == 0) {
                // 网络错误，显示网络错误页面
                activity.setContentView(R.layout.network_error_layout);
                TextView tv = (TextView) activity
                        .findViewById(R.id.error_msg);
                tv.setText(R.string.network_error);
            } else if (3 == retCode) {
                // 获取网络数据错误
                activity.setContentView(R.layout.network_error_layout);
                TextView tv = (TextView) activity
                        .findViewById(R.id.error_msg);
                tv.setText(R.string.network_returndata_error);
            } else {
                // Any other return_type means return_data holds the server's DataResult.
                DataResult dataResult = (DataResult) result.get("return_data");

                // Error codes other than 0000, compared without case, get an insurance-specific
                // message on the error layout.
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    Logger.e(tag, "获取车辆保险信息失败：" +dataResult.toString());
                    activity.setContentView(R.layout.network_error_layout);
                    TextView error_msg = (TextView) activity
                            .findViewById(R.id.error_msg);

                    error_msg.setText(R.string.getcarinsureinfo_error);
                } else {
                    // A JSON empty string literal instead of an array means there is no insurance
                    // record for this VIN.
                    if (!"\"\"".equals(dataResult.getResult())) {
                        insureList = JsonUtil.getJsonObjectMapper().readValue(
                                dataResult.getResult(), ArrayList.class);

                        Logger.i(tag, "获取车辆保险信息成功：" +dataResult.getResult());

                        // An array with no rows is treated as no data, but shows the generic empty
                        // message.
                        if (insureList.size() > 0) {
                            insureDlrView = (TextView) activity.findViewById(R.id.tv_insure_dlr);
                            constraintInsureNoView = (TextView) activity.findViewById(R.id.tv_constraint_insureno);
                            constraintInsureCompanyView = (TextView) activity.findViewById(R.id.tv_constraint_insure_company);
                            constraintInsureFeeView = (TextView) activity.findViewById(R.id.tv_constraint_insure_fee);
                            constraintValidityDateView = (TextView) activity.findViewById(R.id.tv_constraint_validity_date);
                            constraintSignDateView = (TextView) activity.findViewById(R.id.tv_constraint_sign_date);
                            businessInsureNoView = (TextView) activity.findViewById(R.id.tv_business_insureno);
                            businessInsureCompanyView = (TextView) activity.findViewById(R.id.tv_business_insure_company);
                            businessInsureFeeView = (TextView) activity.findViewById(R.id.tv_business_insure_fee);
                            businessValidityDateView = (TextView) activity.findViewById(R.id.tv_business_validity_date);
                            businessSignDateView = (TextView) activity.findViewById(R.id.tv_business_sign_date);
                            businessInsureTypeView = (TextView) activity.findViewById(R.id.tv_business_insure_type);
                            constraintInsureDayView = (TextView) activity.findViewById(R.id.tv_constraint_insure_day);
                            businessInsureDayView = (TextView) activity.findViewById(R.id.tv_business_insure_day);

                            // Each field is read from the first row and passed through
                            // String.valueOf, so numbers and dates show exactly as the server sent
                            // them.
                            insureDlrView.setText(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("DLR_NAME")));
                            constraintInsureNoView.setText(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("CONSTRAINT_INSURE_NO")));
                            // The insurer name is converted once and used for both the compulsory
                            // and the business policy company views.
                            String company = StringUtils.getInsuranceCompanyName(((HashMap<String, Object>)insureList.get(0)).get("INSURER_NAME"));
                            constraintInsureCompanyView.setText(company);
                            constraintInsureFeeView.setText(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("F_INSURE_REG_FEE")));
                            constraintValidityDateView.setText(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("CONSINSURE_VALID_DATE")));
                            constraintSignDateView.setText(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("F_INSURE_REG_DATE")));
                            businessInsureNoView.setText(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("BUSINESS_INSURE_NO")));
                            businessInsureCompanyView.setText(company);
                            businessInsureFeeView.setText(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("B_INSURE_REG_FEE")));
                            businessValidityDateView.setText(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("BIZINSURE_VALID_DATE")));
                            businessSignDateView.setText(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("B_INSURE_REG_DATE")));
                            // Business insurance types arrive comma-separated and are shown one
                            // per line, so A,B is displayed as A and B on separate lines.
                            businessInsureTypeView.setText(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("BU_INSURE_TYPE")).replace(",","\n"));

                            //设置强制险剩余时间(- 后面是否有值代表是否过期。)
                            if(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("CONSINSURE_DAY")).indexOf("-") >= 0) {
                                // A minus sign anywhere in CONSINSURE_DAY marks the policy as
                                // expired and is stripped before formatting: -12 is shown with the
                                // expired label and 12, while 30 uses the validity label with 30.
                                constraintInsureDayView.setText(String.format(activity.getResources().getString(R.string.insure_expired_day_label), String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("CONSINSURE_DAY")).replace("-","")));
                            }
                            else {
                                constraintInsureDayView.setText(String.format(activity.getResources().getString(R.string.insure_validity_day_label), String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("CONSINSURE_DAY"))));
                            }
                            //设置商业险剩余时间(- 后面是否有值代表是否过期。)
                            if(String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("BIZINSURE_DAY")).indexOf("-") >= 0) {
                                // Business insurance days follow the same rule, checking
                                // BIZINSURE_DAY for a minus sign and stripping it before
                                // formatting into the expired label.
                                businessInsureDayView.setText(String.format(activity.getResources().getString(R.string.insure_expired_day_label), String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("BIZINSURE_DAY")).replace("-","")));
                            }
                            else {
                                businessInsureDayView.setText(String.format(activity.getResources().getString(R.string.insure_validity_day_label), String.valueOf(((HashMap<String, Object>)insureList.get(0)).get("BIZINSURE_DAY"))));
                            }
                            return;

                        }else{
                            // Empty results only show a toast; the views keep whatever text the
                            // layout gave them.
                            Navigator.showToast(activity,activity.getResources().getString(R.string.getdata_empty));
                        }
                    } else {
                        // This message is for the empty-string reply, while the toast above is for
                        // an empty array.
                        Navigator.showToast(activity,activity.getResources().getString(R.string.getinsureempty_error));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or filling views, including a missing view id, switches
            // to the error layout with the data-error message.
            activity.setContentView(R.layout.network_error_layout);
            TextView tv = (TextView) activity
                    .findViewById(R.id.error_msg);
            tv.setText(R.string.network_returndata_error);

        }
    }

    @Override
    protected final void onPreExecute() {
        // 显示"正在刷新"提示
        activity.setIndeterminateVisible(true);

        // Runs on the UI thread before the background fetch, so params are complete when fetchData
        // reads them.
        HashMap<String, Object> personalInfo = app.getPersonalInfo();
        params.put("VIN", personalInfo.get("VIN"));
        // One record is requested, and only the first row is ever displayed.
        params.put("PAGE_SIZE", 1);
        params.put("CURRENT_PAGE", 1);

        // RequestMapping地址
        request = new CompositeKey("2001","20010022");

        super.onPreExecute();
    }

    private HashMap<String, Object> fetchData() {
        try {
            // 实例化网络请求
            RouterRequester requester = new RouterRequester(activity, app);
            // Sent with the session variant of the router call; the returned map replaces result.
            result = requester.sendRequestWithSession(params,request);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("return_type", 3);
        }
        return result;
    }
}
