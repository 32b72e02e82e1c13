/*
 * Cancels the selected used-car assessment booking in the background. onPreExecute shows a
 * progress dialog, doInBackground sends the booking id with a session request, and onPostExecute
 * reads the result map. A return_type of 0 gives a network toast and 3 gives a data-error toast.
 * Other values let the DataResult codes choose between an error toast and reloading the booking
 * list. The result is dropped if the progress dialog is no longer showing.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.task.GetUsedCarAssessmentInfoTask;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;

import java.util.HashMap;

final class CancelReservationTask extends AsyncTask {

    /**
     * 所属界面
     */
    final UsedCarAssessmentInfoActivity activity;

    CancelReservationTask(UsedCarAssessmentInfoActivity assessmentInfoActivity) {
        super();
        activity = assessmentInfoActivity;
    }

    /**
     * 发送取消预约
     */
    private HashMap requestCancel() {

        HashMap resultMap = new HashMap();

        try {

            RouterRequester routerRequester = new RouterRequester(activity.context, activity.application);
            CompositeKey compositeKey = new CompositeKey("2001", "20010029");
            HashMap params = new HashMap();
            // The booking id is read from a static field of UsedCarAssessmentInfoActivity, so it
            // must be set before execute() is called.
            params.put("RESERV_CODE", UsedCarAssessmentInfoActivity.selectedBookingId);
            resultMap = routerRequester.sendRequestWithSession(params, compositeKey);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or sending the request becomes return_type 3, so
            // onPostExecute shows the returned-data error toast.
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
        return requestCancel();
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {

        HashMap map = (HashMap)result;

        super.onPostExecute(map);

        // The dialog shown in onPreExecute marks that the user is still waiting. If it has been
        // dismissed, the whole result is ignored.
        if (activity.loadingDialog.isShowing()) {
            activity.dismissProgress();
            // The return_type value is converted with StringUtils.toInt and then compared with 0
            // and 3. Every other value is treated as a server reply that carries a DataResult.
            int returnType = StringUtils.toInt(map.get("return_type"));
            if (returnType == 0) {
                Navigator.showToast(activity.context, activity.context.getResources().getString(
                        R.string.network_error));

            }
            // 服务器返回错误
            else if (3 == returnType) {
                Navigator.showToast(activity.context, activity.context.getResources().getString(
                        R.string.network_returndata_error));

            }
            // 服务器返回正确数据
            else {
                // 结果
                DataResult dataResult = (DataResult)map.get("return_data");

                // 取消失败
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    // An error code other than 0000 and a business code other than 20010000 both
                    // end in this same cancel-error toast.
                    Navigator.showToast(activity.context, activity.context.getResources().getString(
                            R.string.cancelusedcarassessment_error));
                }
                // 业务成功
                else if ("20010000"
                        .equalsIgnoreCase(dataResult.getBusinessErrorCode())) {

                    // On success the list reloads with the same arguments as the pull-down refresh
                    // (mode 0), so the shown bookings are fetched again from the start.
                    activity.executeTask(new GetUsedCarAssessmentInfoTask(activity, activity.application,
                            activity.pullToRefreshList, activity.footerView, activity.adapter, activity.dataList,
                            0));
                }
                // 业务失败
                else {
                    Navigator.showToast(activity.context, activity.context.getResources().getString(
                            R.string.cancelusedcarassessment_error));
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
        // This shows the loadingDialog that onPostExecute later checks and dismisses.
        activity.showProgress(R.string.canceling);
    }
}
