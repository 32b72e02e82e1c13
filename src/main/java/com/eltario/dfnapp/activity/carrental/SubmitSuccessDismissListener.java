/*
 * Runs when the order-success dialog closes, whether through its button or some other way. It
 * performs the same steps as the button handler: for a logged-in user, the order's CUSTNO is saved
 * in the profile as RENT_CAR_NO, and the step-one, price query, step-three and step-four screens
 * are finished.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.DialogInterface;

import java.util.HashMap;

final class SubmitSuccessDismissListener implements DialogInterface.OnDismissListener {
    final SubmitRentalOrderTask task;
    private final HashMap customerInfo;

    SubmitSuccessDismissListener(SubmitRentalOrderTask task, HashMap customerInfo) {
        this.task = task;
        this.customerInfo = customerInfo;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Only logged-in users have a profile to update; other users go straight to closing the
        // screens.
        if (task.activity.application.isLoggedIn()) {
            HashMap userProfile = task.activity.application.getPersonalInfo();
            userProfile.put("RENT_CAR_NO",
                    customerInfo.get("CUSTNO").toString());
            task.activity.application.saveUserInfo(userProfile);
        }
        // The static instance and currentActivity fields must be set when this runs, because
        // finish is called on each of them.
        CarRentalBookingStepOneActivity.instance.finish();
        CarRentalPriceQueryActivity.instance.finish();
        CarRentalBookingStepThreeActivity.currentActivity
                .finish();
        task.activity.finish();
    }
}
