/*
 * Handles a settings dialog button: when a user is logged in it logs out, and otherwise it opens
 * the customer verification screen.
 */
package com.eltario.dfnapp.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.eltario.dfnapp.service.DfnappGCMService;
import com.eltario.dfnapp.util.Navigator;

final class LogoutClickListener implements DialogInterface.OnClickListener {
    final MySettingsActivity activity;

    LogoutClickListener(MySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 已登陆时执行退出登录操作
        if (activity.application.isLoggedIn()) {
            Intent intent = new Intent(activity, DfnappGCMService.class);
            activity.stopService(intent);
            activity.application.clearUserSession();
            // 移除本地违章数据
            MySettingsActivity.clearSharedPreferences(activity,"violation_log");
            MySettingsActivity.clearSharedPreferences(activity,"violation_result");
            Navigator.showToast(activity, "已退出登录");
            Navigator.openMainTab(activity, 0);
        } else {
            Navigator.openCustomerVerify(activity);
        }
    }
}
