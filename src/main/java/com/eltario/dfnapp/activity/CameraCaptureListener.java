/*
 * Handles the camera choice of a photo menu dialog. It closes the dialog, reserves a new image
 * file Uri, stores it on the activity and starts an image-capture activity that writes to that
 * Uri, using request code 1.
 */
package com.eltario.dfnapp.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

final class CameraCaptureListener implements DialogInterface.OnClickListener {
    final AccountInfoActivity activity;

    CameraCaptureListener(AccountInfoActivity accountInfoActivity) {
        activity = accountInfoActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // 先关闭点击时的菜单选项Dialog
        dialog.dismiss();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The millisecond timestamp gives each capture its own file name in the external storage
        // root. The Uri is kept in cropSourceUri so that later steps, such as CancelPhotoListener,
        // can find the file or delete it.
        activity.cropSourceUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), "tmp_avatar_"
                + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cropSourceUri);

        try {
            cameraIntent.putExtra("return-data", true);
            activity.startActivityForResult(cameraIntent, 1);
        } catch (ActivityNotFoundException e) {
            // If no app can handle image capture, the exception is only printed and nothing else
            // happens.
            e.printStackTrace();
        }

    }
}
