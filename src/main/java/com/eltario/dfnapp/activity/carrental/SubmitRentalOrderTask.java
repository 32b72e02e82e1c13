/*
 * Submits the rental order built on the step-four screen and handles the server's reply.
 * onPreExecute shows progress and builds params from bookingInfo, the renter name and phone
 * fields, and the selected services. doInBackground sends them and adds the stored VIN when the
 * user is logged in. onPostExecute dismisses progress, then checks return_type, the error code and
 * the ERRORTYPE of the first result row. On success it shows a dialog with the order details, and
 * that dialog's click and dismiss listeners receive this task and the customer row.
 */
package com.eltario.dfnapp.activity.carrental;

import android.os.AsyncTask;
import android.view.View;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dialog.GenericDialog;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.ServiceItem;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

final class SubmitRentalOrderTask extends AsyncTask {

    final CarRentalBookingStepFourActivity activity;

    /**
     * params and request are filled on the UI thread in onPreExecute and read by the background
     * request; AsyncTask runs onPreExecute first.
     */
    HashMap resultMap = new HashMap();
    HashMap params = new HashMap();
    CompositeKey request = null;

    SubmitRentalOrderTask(CarRentalBookingStepFourActivity activity) {
        this.activity = activity;
    }

    /**
     * 提交租车订单
     */
    private HashMap requestSubmitOrder() {



        try {
            RouterRequester requester = new RouterRequester(activity.context,
                    activity.application);
            HashMap localParams = new HashMap();
            // VIN sits next to PARAM in the outer map and is included only for logged-in users.
            if (activity.application.isLoggedIn()) {
                localParams.put("VIN", UserInfoStore.getInstance(activity.context).getVin());
            }
            localParams.put("PARAM", params);
            resultMap = requester.sendRequest(localParams, request);
        } catch (Exception e) {
            e.printStackTrace();
            // If sendRequest did not return, resultMap is still the field's initial empty map, so
            // it ends up holding only return_type 3, which leads to the returned-data error toast.
            resultMap.put("return_type", 3);
        }
        return resultMap;
    }

    @Override
    protected Object doInBackground(Object... l_param) {

        return requestSubmitOrder();
    }

    @Override
    protected void onPostExecute(Object result) {
        HashMap resultMap = (HashMap) result;
        super.onPostExecute(resultMap);
        // Anything thrown below, such as a missing ERRORTYPE, ORDERNO or RENTTYPE value or an
        // empty result array, is logged and shown as the submit error toast.
        try {
            activity.dismissProgress();

            int returnType = StringUtils.toInt(resultMap.get("return_type"));
            if (returnType == 0) {
                Navigator.showToastResource(activity.context, R.string.network_error);

            } else if (3 == returnType) {
                Navigator.showToastResource(activity.context, R.string.network_returndata_error);
            } else {
                DataResult dataResult = (DataResult) resultMap.get("return_data");
                // Only error code "0000" (compared case-insensitively) moves on to the result
                // rows; any other code is logged with the full DataResult.
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    Logger.e("CarRentalBookingStepFourActivity", "提交租车订单失败："+dataResult.toString());
                    Navigator.showToastResource(activity.context,
                            R.string.getcarrentaldlr_error);
                } else {
                    if (!"\"\"".equals(dataResult.getResult())) {
                        ArrayList resultData = JsonUtil.getJsonObjectMapper().readValue(dataResult.getResult(), ArrayList.class);
                        // Only the first row is read; the code takes ERRORTYPE, ORDERNO, PREFEE
                        // and CUSTNO from it.
                        HashMap customerInfo = (HashMap) resultData.get(0);

                        // ERRORTYPE 1001 is the only path that shows the success dialog. 1005 and
                        // 1006 each have their own message, and 1002, 1003, 1004 and 1007 share
                        // one failure message. Any other value shows nothing.
                        if ("1001".equals(customerInfo.get("ERRORTYPE").toString())) {

                            //提交成功
                            String orderNoString = "";
                            // RENTTYPE "1" puts the PREFEE total into the message and "2" leaves
                            // it out. Any other RENTTYPE leaves the message empty, but the dialog
                            // is still shown.
                            if ("1".equals(activity.bookingInfo.get("RENTTYPE").toString())) {
                                orderNoString = String
                                        .format( "<html><body>您的租车订单提交成功！<br>订单号：<br>%1$s<br>总价：%2$s元" +
                                                "<br>请留意预订确认信息！</body></html>", customerInfo.get("ORDERNO").toString(), customerInfo.get("PREFEE").toString());
                            } else if ("2".equals(activity.bookingInfo.get("RENTTYPE").toString())) {
                                orderNoString = String
                                        .format( "<html><body>您的租车订单提交成功！<br>订单号：<br>%1$s<br>请留意预订确认信息！</html></body>",
                                                customerInfo.get("ORDERNO").toString());
                            }

                            // Both listeners get this task, which they use to reach the activity,
                            // and the customer row, from which they read CUSTNO.
                            GenericDialog submitSuccessDialog = GenericDialog
                                    .showMessageWithListener(
                                            activity.context,
                                            orderNoString,
                                            activity.context.getResources().getString(R.string.sure),
                                            new SubmitSuccessDialogClickListener(this, customerInfo));
                            submitSuccessDialog.setTitleLineVisibility(View.GONE);
                            submitSuccessDialog.setOnDismissListener(new SubmitSuccessDismissListener(this, customerInfo));
                            submitSuccessDialog.show();
                        } else if ("1005".equals(customerInfo.get("ERRORTYPE").toString())) {

                            Navigator.showToastResource(activity.context, R.string.carrentalsubmitcarbooked);

                        } else if ("1006".equals(customerInfo.get("ERRORTYPE").toString())) {

                            Navigator.showToastResource(activity.context, R.string.carrentalsubmitmemberbookedcar);

                        } else if ("1002".equals(customerInfo.get("ERRORTYPE").toString()) || "1003".equals(customerInfo.get("ERRORTYPE").toString()) ||
                                "1004".equals(customerInfo.get("ERRORTYPE").toString()) || "1007".equals(customerInfo.get("ERRORTYPE").toString())) {

                            Navigator.showToastResource(activity.context, R.string.carrentalsubmitfaild);

                        }


                    } else {
                        // Reached when the error code is "0000" but the result is the empty
                        // double-quoted string.
                        Navigator.showToast(activity.context, "提交租车订单失败");
                    }
                }

            }
        } catch (Exception e) {
            Logger.e("CarRentalBookingStepFourActivity", "提交租车订单失败："+e);
            Navigator.showToastResource(activity.context, R.string.carrentaldlr_submit_error);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.showProgress();
        // GETSTORENO, RTNSTORENO, GETTIME, RTNTIME, VTNO and RENTTYPE must all be present in
        // bookingInfo, because toString is called on each value here with no catch around it.
        params.put("GETSTORENO", activity.bookingInfo.get("GETSTORENO").toString());
        params.put("RTNSTORENO", activity.bookingInfo.get("RTNSTORENO").toString());

        params.put("GETTIME", activity.bookingInfo.get("GETTIME").toString());
        params.put("RTNTIME", activity.bookingInfo.get("RTNTIME").toString());
        params.put("VTNO", activity.bookingInfo.get("VTNO").toString());

        // Name and phone are sent exactly as typed into the edit fields.
        params.put("CUSTNAME", activity.renterNameEdit.getText().toString());
        params.put("PHONE", activity.mobileEdit.getText().toString());
        // ID type, ID card and remark are always sent as empty strings.
        params.put("IDTYPE", "");
        params.put("IDCARD", "");
        params.put("REMARK", "");
        params.put("RENTTYPE", activity.bookingInfo.get("RENTTYPE").toString());

        ArrayList<HashMap> selectedServiceList = new ArrayList<HashMap>();
        // Each selected service becomes a map of type, number and count, with the count turned
        // into a string (2 becomes "2").
        for (ServiceItem serviceItem : (ArrayList<ServiceItem>) activity.selectedServices) {
            HashMap aService = new HashMap();
            aService.put("SERVICETYPE", serviceItem.getServiceType());
            aService.put("SERVICENO", serviceItem.getServiceNo());
            aService.put("SERVICENUM", serviceItem.getCount() + "");
            selectedServiceList.add(aService);
        }
        // With nothing selected, SERVICE is sent as an empty string, not an empty list.
        if (selectedServiceList.size() > 0) {
            params.put("SERVICE", selectedServiceList);
        } else {
            params.put("SERVICE", "");
        }
        // 服务请求参数
        request = new CompositeKey("2001", "20010070");

        super.onPreExecute();
    }
}
