/*
 * Dialog button handler that cancels the activity's current road dialog instead of the dialog that
 * delivered the click.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.content.DialogInterface;

final class CancelRoadDialogListener implements DialogInterface.OnClickListener {
    final TripAssistantActivity activity;

    CancelRoadDialogListener(TripAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        // The field is read at click time, so this acts on whichever dialog is stored in
        // roadDialog when the button is pressed.
        this.activity.roadDialog.cancel();
    }
}
