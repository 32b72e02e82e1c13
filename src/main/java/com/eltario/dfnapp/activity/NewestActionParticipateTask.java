/*
 * Sends a request to take part in the action shown by NewestActionDetailActivity off the UI
 * thread, then reports the outcome as a toast. onPreExecute opens a progress dialog.
 * doInBackground builds the request from the activity's action fields plus the card number and VIN
 * from the personal info, and sends it with the session under a fixed composite key. onPostExecute
 * closes the dialog and turns the result map into a message, but only while the activity's
 * loadingDialog is still showing.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;

import java.util.HashMap;

final class NewestActionParticipateTask extends AsyncTask<Object, Void, Object> {
    final NewestActionDetailActivity activity;

    NewestActionParticipateTask(NewestActionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // The map starts empty so that an exception thrown before the request completes still
        // leaves a map for the catch block to mark.
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        try {
            RouterRequester requester = new RouterRequester(activity.context,
                    activity.application);
            HashMap<String, String> defaultParams = activity.application.getPersonalInfo();
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("ACTION_TYPE", activity.actionType);
            requestParams.put("ACTION_CODE", activity.actionCode);
            requestParams.put("DLR_CODE", activity.actionDlrCode);
            // If IC_CARD_NO or VIN is missing, toString throws a NullPointerException, which the
            // catch below turns into return_type 3.
            requestParams.put("IC_CARD_NO", defaultParams.get("IC_CARD_NO").toString());
            requestParams.put("VIN", defaultParams.get("VIN").toString());
            CompositeKey compositeKey = new CompositeKey("2001", "20010043");
            resultMap = requester.sendRequestWithSession(requestParams, compositeKey);
        } catch (Exception e1) {
            e1.printStackTrace();
            // Return type 3 marks a local failure, and onPostExecute shows
            // network_returndata_error for it.
            resultMap.put("return_type", 3);
        }
        return resultMap;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showProgress(R.string.participating_label);
    }

    @Override
    protected void onPostExecute(Object data) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> resultMap = (HashMap<String, Object>) data;
        super.onPostExecute(resultMap);
        // If the dialog was already closed, the result is dropped and no toast appears.
        if (activity.loadingDialog.isShowing()) {
            activity.dismissProgress();
            // Return type 0 is shown as a network error and 3 as a bad-data error; any other value
            // is read as a DataResult stored under return_data.
            int returnType = StringUtils.toInt(resultMap.get("return_type"));
            if (returnType == 0) {
                Navigator.showToast(activity.context, activity.context.getResources().getString(
                        R.string.network_error));
            } else if (3 == returnType) {
                Navigator.showToast(activity.context, activity.context.getResources().getString(
                        R.string.network_returndata_error));
            } else {
                DataResult dataResult = (DataResult) resultMap
                        .get("return_data");
                // An error code of "0000" means the call got through, and a business code of
                // "20010000" means participation succeeded; any other business code shows the
                // server's own message.
                if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    if ("20010000".equalsIgnoreCase(dataResult
                            .getBusinessErrorCode())) {
                        Navigator.showToast(activity.context, activity.context.getResources()
                                .getString(R.string.newestactionparticipate_success));
                    } else {
                        Navigator.showToast(activity.context, dataResult.getBusinessErrorMessage());
                    }
                } else {
                    Navigator.showToast(activity.context, activity.context.getResources()
                            .getString(R.string.newestactionparticipate_error));
                }
            }
        }
    }
}
