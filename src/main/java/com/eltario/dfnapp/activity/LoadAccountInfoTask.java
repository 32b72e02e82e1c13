/*
 * Loads the member profile for a VIN and fills AccountInfoActivity with it. onPreExecute shows the
 * progress dialog and doInBackground sends the VIN with a session request. onPostExecute runs only
 * while that dialog is still showing and parses the first JSON record into memberInfo and the
 * profile views. A successful parse then starts CarUserInfoTask and CustomerCarInfoTask and shows
 * the navigation ids when the application has them. For verified users it also runs
 * AccountInfoLoadTask.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;
import android.view.View;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.task.CarUserInfoTask;
import com.eltario.dfnapp.task.CustomerCarInfoTask;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

final class LoadAccountInfoTask extends AsyncTask {

    /**
     * Vin字串
     */
    private final String vin;

    /**
     * 所属界面
     */
    final AccountInfoActivity activity;

    LoadAccountInfoTask(AccountInfoActivity accountInfoActivity, String vin) {
        super();
        activity = accountInfoActivity;
        this.vin = vin;
    }

    /**
     * 向服务器请求个人信息
     */
    private HashMap requestAccountInfo() {

        HashMap resultMap = new HashMap();

        try {

            RouterRequester routerRequester = new RouterRequester(activity.context, activity.application);
            HashMap params = new HashMap();
            params.put("VIN", vin);
            CompositeKey compositeKey = new CompositeKey("2001", "20010012");
            resultMap = routerRequester.sendRequestWithSession(params, compositeKey);

        } catch (Exception e) {
            e.printStackTrace();
            // Any request exception becomes return_type 3, which onPostExecute reports as a data
            // error.
            resultMap.put("return_type", 3);
        }

        return resultMap;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object... params) {
        return requestAccountInfo();
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {

        HashMap map = (HashMap)result;

        super.onPostExecute(map);

        // If the progress dialog was dismissed before the reply arrived, the result is ignored and
        // the views keep their current text.
        if (activity.loadingDialog.isShowing()) {
            activity.dismissProgress();
            int returnType = StringUtils.toInt(map.get("return_type"));
            if (returnType == 0) {
                Navigator.showToast(activity.context, "请打开网络连接后重试！");
            }
            // 服务器返回错误
            else if (3 == returnType) {
                Navigator.showToast(activity.context, "获取网络数据错误！");

            }
            // 服务器返回正确数据
            else {
                String resultStr = new String();
                // 结果
                DataResult dataResult = (DataResult)map.get("return_data");

                // 获取失败
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    // An error code other than 0000 is only logged; the user sees no message.
                    Logger.e("AccountInfoActivity", "获取个人信息失败：" + dataResult.toString());
                }
                // 业务成功
                else if ("20010000".equalsIgnoreCase(dataResult
                        .getBusinessErrorCode())) {

                    try {
                        resultStr = dataResult.getResult();
                        // The result string is parsed as a JSON array and only element 0 is used.
                        // An empty array throws, the catch below handles it, and the views stay
                        // unchanged.
                        ArrayList returnList = JsonUtil.getJsonObjectMapper().readValue(resultStr,
                                ArrayList.class);
                        activity.memberInfo = (HashMap)returnList.get(0);
                        // Each value is cast to CharSequence, so a non-string value throws and
                        // skips every step after it.
                        activity.customerNameView.setText((CharSequence)activity.memberInfo.get("CUST_NAME"));
                        activity.sexView.setText((CharSequence)activity.memberInfo.get("GENDER"));
                        activity.emailView.setText((CharSequence)activity.memberInfo.get("EMAIL"));
                        activity.connectTelView.setText((CharSequence)activity.memberInfo.get("PHONE"));
                        activity.carNoView.setText((CharSequence)activity.memberInfo.get("CAR_LICENSE"));
                        activity.vinView.setText((CharSequence)activity.memberInfo.get("VIN"));
                        activity.carSeriesView.setText((CharSequence)activity.memberInfo.get("CAR_SERIES_CN"));

                        // These two tasks start with execute() directly rather than through the
                        // activity's executeTask.
                        new CarUserInfoTask(activity.context, activity.application, activity.userTelLayout,
                                activity.userView, activity.userTelView, activity.userCustNoView,
                                activity.userTelArrow).execute();

                        // 取得处理用户信息
                        new CustomerCarInfoTask(activity.context, activity.application).execute();

                        // 获取用户carwings信息
                        if (activity.application.hasNaviId()) {
                            activity.carwingsInfoLayout.setVisibility(View.VISIBLE);
                            HashMap infoMap = activity.application.getUserCarInfo();
                            // toString() is called on NAVI_ID and TCU_ID, so a missing key throws
                            // into the catch below.
                            activity.naviIdView.setText(infoMap.get("NAVI_ID").toString());
                            activity.tcuIdView.setText(infoMap.get("TCU_ID").toString());
                        }

                        // Verified users get the member section and a further AccountInfoLoadTask.
                        // Other users have that section hidden.
                        if (activity.application.checkUserVerified()) {
                            activity.memberInfoLayout.setVisibility(View.VISIBLE);
                            activity.executeTask(new AccountInfoLoadTask(activity));
                        } else {
                            activity.memberInfoLayout.setVisibility(View.GONE);
                            activity.dismissProgress();
                        }
                    } catch (Exception ex) {
                        // Any parse or view error is logged with its exception and shows no
                        // message to the user.
                        Logger.e("AccountInfoActivity", "", ex);

                    }
                }
                // 业务失败
                else {
                    // A business code other than 20010000 is also only logged.
                    Logger.e("AccountInfoActivity", "获取个人信息失败：" + dataResult.toString());
                }
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showProgress(R.string.getting);
    }
}
