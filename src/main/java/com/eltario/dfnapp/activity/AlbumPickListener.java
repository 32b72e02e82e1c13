/*
 * Handles a tap in the avatar menu dialog. It closes that dialog and then starts the system image
 * picker for the owning activity. The picked image comes back in that activity's onActivityResult
 * under request code 3.
 */
package com.eltario.dfnapp.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 从相册选取头像
 */
final class AlbumPickListener implements DialogInterface.OnClickListener {
    final AccountInfoActivity activity;

    AlbumPickListener(AccountInfoActivity accountInfoActivity) {
        activity = accountInfoActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // 先关闭点击时的菜单选项Dialog
        dialog.dismiss();

        Intent albumIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        albumIntent.setType("image/*");

        try {
            // 选取结果在onActivityResult的3中裁剪
            activity.startActivityForResult(albumIntent, 3);
        } catch (ActivityNotFoundException e) {
            // If no app can handle the pick, the error is only printed. The dialog stays dismissed
            // and no result arrives.
            e.printStackTrace();
        }
    }
}
