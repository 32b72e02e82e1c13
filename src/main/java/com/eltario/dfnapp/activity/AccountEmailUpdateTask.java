/*
 * Sends the email typed on the update screen to the router service off the UI thread and reports
 * the result with toasts. onPreExecute shows progress, doInBackground runs requestEmailUpdate, and
 * onPostExecute dismisses progress and branches first on return_type and then on the DataResult
 * codes. Only error code 0000 together with business code 20010000 shows the success string and
 * finishes the activity.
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

final class AccountEmailUpdateTask extends AsyncTask<Object, Void, Object> {
    final AccountEmailUpdateActivity activity;

    AccountEmailUpdateTask(AccountEmailUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestEmailUpdate();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showProgress(R.string.submitting);
    }

    @Override
    protected void onPostExecute(Object data) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> resultMap = (HashMap<String, Object>) data;
        super.onPostExecute(resultMap);
        activity.dismissProgress();

        // Values 0 and 3 never read return_data; any other value is taken to carry a DataResult
        // under that key.
        int returnType = StringUtils.toInt(resultMap.get("return_type"));
        if (returnType == 0) {
            Navigator.showToast(activity.context, "请打开网络连接后重试！");
        } else if (3 == returnType) {
            Navigator.showToast(activity.context, "获取网络数据错误！");
        } else {
            DataResult dataResult = (DataResult) resultMap.get("return_data");
            // A 0000 error code with another business code shows the business message, while a
            // non-0000 error code shows getErrorMessage instead, so each failure branch takes its
            // text from a different field.
            if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                if ("20010000".equalsIgnoreCase(dataResult
                        .getBusinessErrorCode())) {
                    Logger.e("AccountEmailUpdateActivity",
                            "更新邮箱地址成功：" + dataResult.toString());
                    Navigator.showToastResource(activity, R.string.sendverifyemailsuccess);
                    activity.finish();
                } else {
                    Logger.e("AccountEmailUpdateActivity",
                            "更新邮箱地址失败：" + dataResult.toString());
                    String msg = "更新邮箱地址失败：";
                    msg = msg + dataResult.getBusinessErrorMessage();
                    Navigator.showToast(activity.context, msg);
                }
            } else {
                Logger.e("AccountEmailUpdateActivity", "更新邮箱地址失败：" + dataResult.toString());
                String msg = "更新邮箱地址失败：";
                msg = msg + dataResult.getErrorMessage();
                Navigator.showToast(activity.context, msg);
            }
        }
    }

    private HashMap<String, Object> requestEmailUpdate() {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        try {
            RouterRequester requester = new RouterRequester(activity.context, activity.application);
            CompositeKey compositeKey = new CompositeKey("2001", "20010085");
            // The input text is written into the activity's own userInfo map under EMAIL, so that
            // map is changed in place, and the whole map is then sent with the session under key
            // 2001/20010085.
            activity.userInfo.put("EMAIL", activity.emailInput.getText().toString());
            resultMap = requester.sendRequestWithSession(activity.userInfo, compositeKey);
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception thrown before the send returns can reach here, so resultMap is
            // still the empty map created above and ends up holding just return_type 3.
            resultMap.put("return_type", 3);
        }
        return resultMap;
    }
}
