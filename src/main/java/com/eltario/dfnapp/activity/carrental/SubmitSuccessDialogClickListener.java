/*
 * Handles the confirm button on the order-success dialog. For a logged-in user it saves the
 * order's CUSTNO into the stored personal info as RENT_CAR_NO. It then finishes the step-one,
 * price query, step-three and step-four screens through their static references, and finally
 * dismisses the dialog.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.DialogInterface;

import java.util.HashMap;

final class SubmitSuccessDialogClickListener implements DialogInterface.OnClickListener {
    final SubmitRentalOrderTask task;
    private final HashMap customerInfo;

    SubmitSuccessDialogClickListener(SubmitRentalOrderTask task, HashMap customerInfo){

        this.task = task;
        this.customerInfo = customerInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (task.activity.application.isLoggedIn()) {
            HashMap userProfile = task.activity.application.getPersonalInfo();
            // toString is called on CUSTNO, so the customer row must contain that key.
            userProfile.put("RENT_CAR_NO", customerInfo.get("CUSTNO").toString());
            task.activity.application.saveUserInfo(userProfile);
        }
        // instance and currentActivity must be set when the button is pressed, since finish is
        // called on each of them.
        CarRentalBookingStepOneActivity.instance.finish();
        CarRentalPriceQueryActivity.instance.finish();
        CarRentalBookingStepThreeActivity.currentActivity.finish();
        task.activity.finish();
        dialog.dismiss();
    }
}
