/*
 * Handler bound to the looper of the thread that creates it, which toggles the activity's map
 * control on empty messages; the route tasks and the clear-route listener post message 0 through
 * it.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewVisibilityHandler extends Handler {
    final TripAssistantActivity activity;

    ViewVisibilityHandler(TripAssistantActivity activity) {
        this.activity = activity;
    }

    // Message 0 hides the map control, message 1 shows it again.
    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // Any other message code falls through the switch and changes nothing.
        switch (message.what) {
            case 0:
                activity.mapControl.setVisibility(View.GONE);
                break;
            case 1:
                activity.mapControl.setVisibility(View.VISIBLE);
                break;
        }
    }

}
