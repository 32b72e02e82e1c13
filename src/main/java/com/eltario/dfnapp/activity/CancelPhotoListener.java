package com.eltario.dfnapp.activity;

import android.content.DialogInterface;

final class CancelPhotoListener implements DialogInterface.OnCancelListener {

    /**
     * 所属界面
     */
    final AccountInfoActivity activity;

    CancelPhotoListener(AccountInfoActivity accountInfoActivity) {
        activity = accountInfoActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.cropSourceUri != null) {

            activity.getContentResolver().delete(activity.cropSourceUri, null, null);
            activity.cropSourceUri = null;
        }
    }
}
