/*
 * Dismisses the settings-screen dialog it is attached to and does nothing else; the button index
 * is ignored.
 */
package com.eltario.dfnapp.activity;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final MySettingsActivity activity;

    CancelClickListener(MySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
