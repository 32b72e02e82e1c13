/*
 * Confirm handler that throws away the route being built: it closes the prompt, hides the map
 * control, empties the point list, redraws the route view and re-enables the search field and the
 * POI and favourite buttons.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.content.DialogInterface;

final class ClearRoutesConfirmListener implements DialogInterface.OnClickListener {
    final TripAssistantActivity activity;

    ClearRoutesConfirmListener(TripAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Message 0 is the hide case in ViewVisibilityHandler.
        activity.handler.sendEmptyMessage(0);
        activity.routePoints.clear();
        activity.resetRouteView();
        activity.searchEditText.setEnabled(true);
        activity.poiButton.setEnabled(true);
        activity.favouriteButton.setEnabled(true);
    }
}
