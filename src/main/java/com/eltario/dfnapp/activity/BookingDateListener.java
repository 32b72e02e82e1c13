/*
 * Shows a picked booking date in the activity's date field and, only when its formatted form
 * differs from the stored one, records it and loads booking times for that date into the time
 * grid.
 */
package com.eltario.dfnapp.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.eltario.dfnapp.task.DlrBookingTimeTask;
import com.eltario.dfnapp.util.StringUtils;

/**
 * 预约日期选择监听器
 */
final class BookingDateListener implements DatePickerDialog.OnDateSetListener
{
	final DlrBookingTimeActivity activity;

	BookingDateListener(DlrBookingTimeActivity dlrBookingTimeActivity)
	{
		this.activity = dlrBookingTimeActivity;
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day)
	{
		// DatePicker months count from 0, so month + 1 is the calendar month; month 2 with day 5
		// shows as year-3-5.
		activity.dateView.setText((new StringBuilder(String.valueOf(year)))
				.append("-")
				.append(month + 1)
				.append("-")
				.append(day).toString());
		String formattedDate = StringUtils.formatDateParts(year, month + 1, day);
		// Re-picking the same date starts no new task, and the match ignores letter case.
		if (!formattedDate.equalsIgnoreCase(activity.formattedDate))
		{
			activity.formattedDate = formattedDate;
			activity.executeTask(new DlrBookingTimeTask(activity, activity.application, activity.extraName, activity.formattedDate, activity.timeGrid));
		}
	}
}
