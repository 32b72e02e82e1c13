/*
 * Submits a used-car assessment booking with params built by the caller. onPreExecute shows a
 * progress dialog, doInBackground sends the params with a session request, and onPostExecute acts
 * only while that dialog is still showing. A network error or data error gives its own toast.
 * Every server reply ends in one toast built from showMsg. On business success the task closes the
 * form and opens the booking info screen.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

/**
 * 二手车评估申请预约任务
 */
final class ReservationTask extends AsyncTask {

    /**
     * 申请预约的请求参数
     */
    private final HashMap params;

    /**
     * 所属界面
     */
    final UsedCarAssessmentActivity activity;

    ReservationTask(UsedCarAssessmentActivity assessmentActivity, HashMap params) {
        super();
        activity = assessmentActivity;
        this.params = params;
    }

    /**
     * 发送申请预约
     */
    private HashMap requestReservation() {

        HashMap resultMap = new HashMap();

        try {

            RouterRequester routerRequester = new RouterRequester(activity.context, activity.application);
            CompositeKey compositeKey = new CompositeKey("2001", "20010004");

            resultMap = routerRequester.sendRequestWithSession(params, compositeKey);

        } catch (Exception e) {
            e.printStackTrace();
            // Any request exception becomes return_type 3, the data-error toast.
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
        return requestReservation();

    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {

        HashMap map = (HashMap)result;

        super.onPostExecute(map);

        // A dismissed dialog means the result is ignored entirely, with no toast.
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
                // 结果
                DataResult dataResult = (DataResult)map.get("return_data");
                String showMsg;
                // 预约失败
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    // An error code other than 0000 gives a fixed failure message without the
                    // server's text.
                    Logger.e("UsedCarAssessmentActivity", "申请预约失败：" + dataResult.toString());

                    showMsg = "申请预约失败";
                }
                // 业务成功
                else if ("20010000".equalsIgnoreCase(dataResult
                        .getBusinessErrorCode())) {

                    Logger.d("UsedCarAssessmentActivity", "申请预约成功：" + dataResult.getResult());
                    showMsg = "申请预约成功";
                    // finish() removes the form from the back stack before the info screen opens.
                    activity.finish();
                    Navigator.openUsedCarAssessmentInfo(activity.context);

                }
                // 业务失败
                else {
                    Logger.e("UsedCarAssessmentActivity", "申请预约失败：" + dataResult.toString());
                    String businessErrorMessage = dataResult.getBusinessErrorMessage();
                    // On business failure the server's business error message is appended to the
                    // fixed text.
                    showMsg = "申请预约失败：" + businessErrorMessage;
                }
                Navigator.showToast(activity.context, showMsg);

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
        activity.showProgress(R.string.submitting);

    }
}
