/*
 * Submits a new password for the signed-in user's car on a background thread and reports the
 * outcome through the owning activity. onPreExecute shows a progress dialog. doInBackground sends
 * the car's VIN, its engine number and the password with the session. onPostExecute reads the
 * "return_type" and "return_data" entries of the result map and then shows a toast, clears the
 * inputs or closes the activity.
 */
package com.eltario.dfnapp.activity.carwings.carposition;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.eltario.dfnapp.util.Navigator;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

@SuppressWarnings({"unchecked"})
final class SetPasswordTask
    extends AsyncTask {
    final CarPositionSetPasswordActivity activity;
    private final String password;

    SetPasswordTask(CarPositionSetPasswordActivity carPositionSetPasswordActivity, String password) {
        super();
        activity = carPositionSetPasswordActivity;
        this.password = password;
    }

    // Any exception while reading car info or sending is caught here, such as a missing VIN entry
    // failing on toString. The returned map then holds only return_type 3, which onPostExecute
    // turns into the data-error toast.
    private HashMap submitPassword() {
        HashMap result = new HashMap();
        try {
            HashMap userInfo = activity.application.getUserCarInfo();
            RouterRequester requester = new RouterRequester(activity.context, activity.application);
            HashMap param = new HashMap();
            param.put("VIN", userInfo.get("VIN").toString());
            param.put("ENGINE_NO", userInfo.get("ENGINE_NO").toString());
            param.put("PASSWORD", password);
            result = requester.sendRequestWithSession(param, new CompositeKey("2001", "20010047"));
        } catch (Exception exception) {
            exception.printStackTrace();
            result.put("return_type", Integer.valueOf(3));
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        return submitPassword();
    }

    @Override
    protected final void onPostExecute(Object result) {
        HashMap resultMap;
        int returnType;
        resultMap = (HashMap) result;
        super.onPostExecute(result);
        // The result is handled only while the loading dialog is still showing; if the dialog was
        // already dismissed, the result is ignored.
        if (activity.loadingDialog.isShowing()) {
            activity.dismissProgress();
            returnType = StringUtils.toInt(resultMap.get("return_type"));
            // Return types 0 and 3 each get a fixed message; any other value is taken to mean
            // return_data holds a DataResult.
            if (returnType == 0)
                Navigator.showToast(activity.context, "\u8BF7\u6253\u5F00\u7F51\u7EDC\u8FDE\u63A5\u540E\u91CD\u8BD5\uFF01");
            else
                if (3 == returnType) {
                    Navigator.showToast(activity.context, "\u83B7\u53D6\u7F51\u7EDC\u6570\u636E\u9519\u8BEF\uFF01");
                } else {
                    DataResult dataResult = (DataResult) resultMap.get("return_data");
                    // Success needs both error code "0000" and business code "20010000", compared
                    // case-insensitively. Otherwise the failure is logged and both password fields
                    // are cleared so the user types them again.
                    if (!"0000".equalsIgnoreCase(dataResult.getErrorCode()) || !"20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
                        Logger.e("CarPositionSetPasswordActivity", (new StringBuilder("\u8BBE\u7F6E\u8FFD\u8E2A\u5BC6\u7801\u5931\u8D25\uFF1A")).append(dataResult.toString()).toString());
                        Navigator.showToastResource(activity.context, R.string.setlockpwderror);
                        activity.passwordInput.setText("");
                        activity.rePasswordInput.setText("");
                    } else {
                        Navigator.showToastResource(activity.context, R.string.setlockpwdsuccess);
                        activity.finish();
                    }
                }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The progress dialog is shown before the background work starts, which lets the isShowing
        // check in onPostExecute pass.
        CarPositionSetPasswordActivity.showSubmittingProgress(activity);
    }
}
