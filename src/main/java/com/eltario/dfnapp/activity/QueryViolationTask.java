/*
 * Queries traffic violations for the plate, engine and class numbers, the region fields and the
 * stored VIN held by ViolationResultActivity. doInBackground builds the request and sends it
 * without a session. onPostExecute dismisses the progress dialog and, inside one try block, shows
 * either an error text with a toast or the result. A result with data is time-stamped, logged and
 * saved through static helpers of ViolationResultActivity, then displayed. onPreExecute shows no
 * dialog.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

final class QueryViolationTask extends AsyncTask {

    /**
     * 所属界面
     */
    final ViolationResultActivity activity;

    QueryViolationTask(ViolationResultActivity violationResultActivity) {
        super();
        activity = violationResultActivity;
    }

    /**
     * 向服务器查询违章信息
     */
    private HashMap queryViolation() {
        UserInfoStore userInfoStore = UserInfoStore.getInstance(activity.activity);
        HashMap resultMap = null;

        // queryDate receives the VIN from UserInfoStore, and a null value is replaced by an empty
        // string before it is sent as VIN.
        activity.queryDate = userInfoStore.getVin();
        activity.queryDate = (activity.queryDate == null) ? "" : activity.queryDate;

        HashMap content = new HashMap();
        content.put("HPHM", activity.plateNum);
        content.put("ENGINENO", activity.engineNo);
        content.put("CLASSNO", activity.classNo);
        content.put("PROVINCE_CODE", activity.provinceKey);
        content.put("PROVINCE", activity.province);
        content.put("CITY", activity.cityCode);
        content.put("CITY_NAME", activity.city);
        content.put("VIN", activity.queryDate);

        CompositeKey compositeKey = new CompositeKey("2001", "20010067");
        RouterRequester routerRequester;
        try {
            routerRequester = new RouterRequester(activity.activity, activity.application);
            resultMap = routerRequester.sendRequest(content, compositeKey);
        } catch (Exception e) {
            // On an exception resultMap stays null and that null is returned to onPostExecute.
            e.printStackTrace();
        }

        return resultMap;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object... params) {
        return queryViolation();
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {

        HashMap map = (HashMap)result;

        super.onPostExecute(map);
        activity.dismissProgress();
        // 显示调用服务器结果
        try {
            // A null map makes map.get throw. The catch at the end then shows the same error toast
            // and text.
            int returnType = StringUtils.toInt(map.get("return_type"));
            if (returnType == 0) {
                Toast.makeText(activity.activity, R.string.violation_city_error, Toast.LENGTH_SHORT)
                        .show();
                activity.resultView.setText(R.string.violation_city_error);

            }
            // 服务器返回错误
            else if (3 == returnType) {
                Toast.makeText(activity.activity, R.string.violation_city_error, Toast.LENGTH_SHORT)
                        .show();
                activity.resultView.setText(R.string.violation_city_error);

            }
            // 服务器返回正确数据
            else {
                // 结果
                DataResult dataResult = (DataResult)map.get("return_data");

                // 获取失败
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    // An error code other than 0000 logs the failure and shows a toast but leaves
                    // resultView unchanged. No business code is checked on this path.
                    Logger.e("ViolationResultActivity", "获取消息失败：" + dataResult.toString());
                    Toast.makeText(activity.activity, R.string.violation_city_error, Toast.LENGTH_SHORT)
                            .show();
                }
                // 业务成功
                else
                {
                    String resultStr = dataResult.getResult();

                        // nullResult is true for any result except exactly two double-quote
                        // characters. That one value is treated as no data, and the server's
                        // business message is shown instead.
                        boolean nullResult = !"\"\"".equals(resultStr);

                        String showMessage = dataResult.getBusinessErrorMessage();

                        if (nullResult)
                        {
                            // The query time is taken once and passed to both saveResult and
                            // showResult, so the saved and displayed times match.
                            String queryDateTime = ViolationResultActivity.formatNow(activity.dateTimeFormat);
                            ViolationResultActivity.saveQueryLog(activity);
                            ViolationResultActivity.saveResult(activity, dataResult.getResult(), queryDateTime);
                            
                            activity.showResult(resultStr, queryDateTime);
                        }
                        else
                        {
                            activity.resultView.setText(showMessage);
                            Toast.makeText(activity.activity, showMessage, Toast.LENGTH_SHORT).show();
                        }
                }
            }
        } catch (Exception e) {
            // Any exception while reading or showing the result falls back to the generic
            // violation error.
            Toast.makeText(activity.activity, R.string.violation_city_error, Toast.LENGTH_SHORT).show();
            activity.resultView.setText(R.string.violation_city_error);
        }

    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
