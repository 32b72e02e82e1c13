/*
 * Cancels a car rental booking by its order number on a background thread, then reports the result
 * on the booking search screen. onPreExecute shows the activity's progress dialog, and
 * doInBackground sends the cancel request through RouterRequester. onPostExecute reads
 * "return_type" and "return_data" from the returned map to choose a toast. After a successful
 * cancel it resets the activity's pageNo to 1 and reloads the booking list as a fresh mode-0
 * search.
 */
package com.eltario.dfnapp.activity.carrental;

import android.os.AsyncTask;

import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

final class CancelBookingTask extends AsyncTask {

    final CarRentalBookingSearchActivity activity;
    // 订单编号
    private final String orderNo;

    CancelBookingTask(CarRentalBookingSearchActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    /**
     * 取消租车订单
     */
    private HashMap requestCancelOrder() {
        // Starts empty so that a failure before sendRequest still returns a map, which the catch
        // marks with return_type 3.
        HashMap resultMap = new HashMap();
        try {
            RouterRequester requester = new RouterRequester(activity,
                    activity.application);
            HashMap requestParams = new HashMap();
            // The order number is nested under "PARAM" in the outer map, which is the shape handed
            // to sendRequest.
            requestParams.put("ORDERNO", orderNo);
            HashMap params = new HashMap();
            params.put("PARAM", requestParams);
            CompositeKey compositeKey = new CompositeKey("2001", "20010075");
            resultMap = requester.sendRequest(params, compositeKey);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultMap.put("return_type", 3);
        }
        return resultMap;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestCancelOrder();
    }

    @Override
    protected void onPostExecute(Object result) {
        HashMap resultMap = (HashMap) result;
        super.onPostExecute(resultMap);

        // 加载框仍在显示时才处理结果
        if (activity.loadingDialog.isShowing()) {
            // If the dialog was already gone when the reply arrived, none of this runs, so there
            // is no toast and no reload.
            activity.dismissProgress();

            // The code treats return_type 0 and 3 as failures; 3 is also what requestCancelOrder
            // sets when it catches an exception. Any other value is read as a reply that holds a
            // DataResult under "return_data".
            int returnType = StringUtils
                    .toInt(resultMap.get("return_type"));

            if (returnType == 0) {
                Navigator.showToast(activity, "请打开网络连接后重试！");

            } else if (3 == returnType) {
                Navigator.showToast(activity, "获取网络数据错误！");
            } else {
                DataResult dataResult = (DataResult) resultMap.get("return_data");
//                处理返回数据
                String toastMessage;
                // Success needs both checks: error code "0000", compared case-insensitively, and
                // then business code "20010000". A mismatch in either logs the whole DataResult
                // and gives the failure toast.
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    toastMessage = "取消预约失败";
                    Logger.e("CarRentalBookingSearchActivity", "取消预约失败："+dataResult.toString());
                } else {
                    if(!"20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())){
                        toastMessage = "取消预约失败";
                        Logger.e("CarRentalBookingSearchActivity", "取消预约失败："+dataResult.toString());
                    } else {
                        toastMessage = "取消预约成功";
                        // 查询订单列表
                        activity.pageNo = 1;
                        // pageNo is set to 1 before the call so the reload starts at the first
                        // page; mode 0 matches what a pull-down refresh passes.
                        activity.searchBookings(activity.rentCarNo, activity.phoneNumber, activity.pageNo, 0);
                    }
                }
                // Shared by the success branch and both failure branches, so each reply that isn't
                // a network failure shows exactly one toast.
                Navigator.showToast(activity, toastMessage);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showProgress();
    }
}
