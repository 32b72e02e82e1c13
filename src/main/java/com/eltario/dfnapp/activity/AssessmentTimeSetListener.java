/*
 * Writes the chosen time into the activity's booking time view as a space and then a two-digit
 * hour and minute.
 */
package com.eltario.dfnapp.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class AssessmentTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final UsedCarAssessmentActivity activity;

    AssessmentTimeSetListener(UsedCarAssessmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Hour 9 and minute 5 give " 09:05"; values of 10 and up are appended unpadded.
        activity.bookingTimeView.setText(new StringBuilder(" ").append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)
                .append(":").append(minute < 10 ? "0" + minute : minute).toString());
    }
}
