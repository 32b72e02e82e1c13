/*
 * Sends the dealer the user taps in the pick-up dealer list back to the calling screen, then
 * closes the picker. The dealer's data map comes from the tag on the row's dlr_name view. It goes
 * into the result Intent as a serializable extra and is returned with result code 26.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.eltario.dfnapp.R;

import java.util.HashMap;

final class DlrPickUpItemClickListener implements AdapterView.OnItemClickListener {

    final CarRentalDlrPickUpActivity activity;

    DlrPickUpItemClickListener(CarRentalDlrPickUpActivity activity ) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TextView dlrNameTextView = (TextView) view.findViewById(R.id.dlr_name);
        // A row without a dlr_name view is ignored, and the picker stays open.
        if (dlrNameTextView == null) {
            return;
        }
        HashMap dlrInfo = (HashMap) dlrNameTextView.getTag();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The receiving screen reads the map back from the "intentextra_nametag" extra.
        bundle.putSerializable("intentextra_nametag", dlrInfo);
        intent.putExtras(bundle);
        activity.setResult(26, intent);
        activity.finish();
    }
}
