/*
 * Writes the date picked in the dialog into the activity: it shows the date as year-month-day and
 * stores a formatted copy in expectFinishDate.
 */
package com.eltario.dfnapp.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.eltario.dfnapp.util.StringUtils;

/**
 * 日期设置监听器
 */
final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final AgencybookingActivity activity;

	DateSetListener(AgencybookingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		// 得到当前选择的日期作为预计完成时间
		activity.expectTimeView.setText(new StringBuilder().append(year).append("-")
				.append((monthOfYear + 1)).append("-").append(dayOfMonth).toString());// 为TextView控件显示文本
		// The picker's month is zero-based, so 1 is added; month index 2 becomes 3 both in the
		// shown text and in the stored value.
		String temp = StringUtils.formatDateParts(year, monthOfYear + 1,
				dayOfMonth);
		if (!temp.equalsIgnoreCase(activity.expectFinishDate)) {
			activity.expectFinishDate = temp;
		}
	}
}
