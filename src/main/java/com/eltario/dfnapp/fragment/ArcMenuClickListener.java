/*
 * Handles a tap on one item of the customer arc menu by switching on the drawable resource id the
 * item was built with, and opens the matching screen through Navigator or an explicit activity
 * start. Every target is launched from the owning fragment's hostActivity, application or context.
 * Two entries are gated: car rental needs a network connection, and agency booking needs a
 * verified user. A drawable id with no matching case does nothing.
 */
package com.eltario.dfnapp.fragment;

import android.content.Intent;
import android.view.View;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DlrSearchActivity;
import com.eltario.dfnapp.activity.NewestActionInfoActivity;
import com.eltario.dfnapp.util.Navigator;

final class ArcMenuClickListener implements View.OnClickListener {

    /**
     * Resolved by CustomerMainFragment from the item's icon name; it is the only key this listener
     * dispatches on.
     */
    private final int drawableId;
    final CustomerMainFragment fragment;
    ArcMenuClickListener(final CustomerMainFragment fragment, final int drawableId) {
        this.fragment = fragment;
        this.drawableId = drawableId;
    }
    
    @Override
    public final void onClick(View v) {
        v.getTag();
        switch (drawableId) {
        case R.drawable.mainpage_nyanbao:
            Navigator.openNyanBao(fragment.hostActivity);
            break;
        case R.drawable.mainpage_breakrule:
            Navigator.openViolationPage(fragment.hostActivity);
            break;
        case R.drawable.mainpage_usedcarassessment:
            Navigator.openUsedCarAssessment(fragment.hostActivity);
            break;
        case R.drawable.mainpage_carrental:
            // Without a connection, a no-network dialog is shown instead of the rental screen.
            if(fragment.application.isNetworkConnected()){
                Navigator.openCarRentalMain(fragment.hostActivity);
            } else {
                Navigator.showNoNetworkDialog(fragment.hostActivity);
            }
            break;
        case R.drawable.mainpage_carwings:
            Navigator.openCarWings(fragment.hostActivity);
            break;
        case R.drawable.mainpage_emergency:
            Navigator.openUrgentSave(fragment.hostActivity);
            break;
        case R.drawable.mainpage_care_fixbooking:
            Navigator.openCareFixBooking(fragment.hostActivity);
            break;
        case R.drawable.mainpage_brandnews:
            Navigator.openBrandNews(fragment.application, fragment.context);
            break;
        case R.drawable.mainpage_chargestation:
            Navigator.openChargePile(fragment.hostActivity);
            break;
        case R.drawable.mainpage_carwiki:
            Navigator.openCarWiki(fragment.hostActivity);
            break;
        case R.drawable.mainpage_parkingguide:
            Navigator.openParkingGuide(fragment.hostActivity);
            break;
        case R.drawable.mainpage_agencybooking:
            // Unverified users get a toast and no screen.
            if(fragment.application.checkUserVerified()){
                Navigator.openAgencyBooking(fragment.hostActivity);
            } else {
                Navigator.showToastResource(fragment.context, R.string.msg_justopenformember);
            }
            break;
        case R.drawable.mainpage_dlr:
            Intent intent = new Intent(fragment.hostActivity, DlrSearchActivity.class);
            intent.putExtra("CarBrandCode", "1");
            // The same activity is opened with dlrsearch_type 1 from NissanCenterFragment's dealer
            // button; this menu passes 0.
            intent.putExtra("dlrsearch_type", 0);
            fragment.hostActivity.startActivity(intent);
            // The transition is overridden right after startActivity so the swipe animation
            // applies to this launch.
            fragment.hostActivity.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
            break;
        case R.drawable.mainpage_newaction:
            Intent intent2 = new Intent(fragment.hostActivity, NewestActionInfoActivity.class);
            fragment.hostActivity.startActivity(intent2);
            fragment.hostActivity.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
            break;
        }
    }
}
