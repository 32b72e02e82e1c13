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

    SetPasswordTask(CarPositionSetPasswordActivity carLockSetPasswordactivity, String s) {
        super();
        activity = carLockSetPasswordactivity;
        password = s;
    }

    private HashMap submitPassword() {
        HashMap hashMap = new HashMap();
        try {
            HashMap userInfo = activity.application.getUserCarInfo();
            RouterRequester routerRequester = new RouterRequester(activity.context, activity.application);
            HashMap param = new HashMap();
            param.put("VIN", userInfo.get("VIN").toString());
            param.put("ENGINE_NO", userInfo.get("ENGINE_NO").toString());
            param.put("PASSWORD", password);
            hashMap = routerRequester.sendRequestWithSession(param, new CompositeKey("2001", "20010047"));
        } catch (Exception exception) {
            exception.printStackTrace();
            hashMap.put("return_type", Integer.valueOf(3));
        }
        return hashMap;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return submitPassword();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        HashMap hashMap;
        int i;
        hashMap = (HashMap) obj;
        super.onPostExecute(obj);
        if (activity.loadingDialog.isShowing()) {
            activity.dismissProgress();
            i = StringUtils.toInt(hashMap.get("return_type"));
            if (i == 0)
                Navigator.showToast(activity.context, "\u8BF7\u6253\u5F00\u7F51\u7EDC\u8FDE\u63A5\u540E\u91CD\u8BD5\uFF01");
            else
                if (3 == i) {
                    Navigator.showToast(activity.context, "\u83B7\u53D6\u7F51\u7EDC\u6570\u636E\u9519\u8BEF\uFF01");
                } else {
                    DataResult dataresult = (DataResult) hashMap.get("return_data");
                    if (!"0000".equalsIgnoreCase(dataresult.getErrorCode())) {
                        Logger.e("CarPositionSetPasswordActivity", (new StringBuilder("\u8BBE\u7F6E\u8FFD\u8E2A\u5BC6\u7801\u5931\u8D25\uFF1A")).append(dataresult.toString()).toString());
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
        CarPositionSetPasswordActivity.showSubmittingProgress(activity);
    }
}
