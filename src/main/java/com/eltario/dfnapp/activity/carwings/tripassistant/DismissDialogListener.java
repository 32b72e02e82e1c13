/*
 * Button handler that only dismisses the dialog it belongs to; the stored activity reference is
 * never read.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final TripAssistantActivity activity;

    DismissDialogListener(TripAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
