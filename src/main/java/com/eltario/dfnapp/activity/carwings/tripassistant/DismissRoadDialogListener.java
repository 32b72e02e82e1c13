/*
 * Dismisses whatever dialog the activity's roadDialog field holds at click time and ignores the
 * dialog passed to onClick.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.content.DialogInterface;

final class DismissRoadDialogListener implements DialogInterface.OnClickListener {
    final TripAssistantActivity activity;

    DismissRoadDialogListener(TripAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.roadDialog.dismiss();
    }
}
