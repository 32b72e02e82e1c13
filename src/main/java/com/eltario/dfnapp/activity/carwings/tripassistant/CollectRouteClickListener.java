/*
 * Save button handler for the road dialog. It checks that a route name was entered, stamps every
 * route point with the weight chosen in the spinner, and hands a GroupItem of type 1 to
 * CollectRouteTask, which uploads it.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.content.DialogInterface;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.GroupItem;
import com.eltario.dfnapp.model.RankedInfo;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.util.MapUtils;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class CollectRouteClickListener implements DialogInterface.OnClickListener {
    final TripAssistantActivity activity;

    CollectRouteClickListener(TripAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = this.activity.roadDialog.getRoadName();
        // A blank name leaves the dialog open, moves input back to the name field and shows a hint
        // toast, so nothing is sent.
        if (StringUtils.isBlank(name)) {
            this.activity.roadDialog.requestInput();
            Navigator.showToastResource(this.activity, R.string.roadnamehint);
        } else {
            this.activity.roadDialog.dismiss();
            UserInfoStore userStore = UserInfoStore.getInstance(this.activity);
            // The zero-based spinner position replaces each point's level, so all points of one
            // route share a single weight.
            int level = this.activity.roadWeightSpinner.getSelectedItemPosition();
            Iterator rankInfoIter = this.activity.routePoints.iterator();
            while (rankInfoIter.hasNext()) {
                RankedInfo rankInfo = (RankedInfo) rankInfoIter.next();
                rankInfo.setLevel(level);
            }
            ArrayList groupItems = MapUtils.sortItems(this.activity.routePoints);
            // Type 1 is the only difference from the payload SendRouteClickListener builds, which
            // uses type 2.
            GroupItem groupItem = new GroupItem(userStore.getVin(), name, 1, groupItems);
            this.activity.executeTask(new CollectRouteTask(this, groupItem));
        }
    }
}
