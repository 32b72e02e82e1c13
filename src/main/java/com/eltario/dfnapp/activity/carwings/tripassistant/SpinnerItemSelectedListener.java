/*
 * Spinner selection callback whose methods do nothing; the route listeners read
 * roadWeightSpinner's position directly when a route is saved or sent, so no state is kept here.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final TripAssistantActivity activity;

    SpinnerItemSelectedListener(TripAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
