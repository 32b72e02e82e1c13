/*
 * Writes the date chosen in a date picker into the activity's booking date view, with month and
 * day zero-padded.
 */
package com.eltario.dfnapp.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

// 选择日期后以 yyyy-MM-dd 格式显示
final class AssessmentSecondDateListener implements DatePickerDialog.OnDateSetListener {
    final UsedCarAssessmentActivity activity;

    AssessmentSecondDateListener(UsedCarAssessmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1; monthOfYear 11 and dayOfMonth 9 become
        // 12 and 09, while day 15 stays 15.
        String month = (monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : ""
                + (monthOfYear + 1);
        String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
        activity.bookingDateView.setText(new StringBuilder(String.valueOf(year)).append("-").append(month)
                .append("-").append(day).toString());
    }
}
