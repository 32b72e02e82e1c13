/*
 * Discards the account screen's pending crop source image when a dialog is cancelled, and clears
 * the reference so a repeated cancel does nothing.
 */
package com.eltario.dfnapp.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;

import java.io.File;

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

            if (activity.pickedFromGallery) {
                // 相册中的原图不删
            } else if (ContentResolver.SCHEME_FILE.equals(activity.cropSourceUri.getScheme())) {
                // A file-scheme URI names a local file, so it is removed directly by its path.
                String path = activity.cropSourceUri.getPath();
                if (path != null) {
                    new File(path).delete();
                }
            } else {
                // Any other non-gallery scheme, such as content, is deleted through the content
                // resolver.
                activity.getContentResolver().delete(activity.cropSourceUri, null, null);
            }
            // Cleared in every branch, gallery picks included.
            activity.cropSourceUri = null;
        }
    }
}
