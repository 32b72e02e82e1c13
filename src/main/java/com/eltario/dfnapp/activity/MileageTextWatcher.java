/*
 * Caps the mileage field of UsedCarAssessmentActivity at 10 characters. onTextChanged keeps the
 * latest text, and afterTextChanged, which TextWatcher calls next, shows a warning and removes the
 * extra input.
 */
package com.eltario.dfnapp.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;

/**
 * 行驶里程输入框的长度监听，超过10位时提示并删除多出的字符
 */
final class MileageTextWatcher implements TextWatcher {
	/**
	 * 文本监听的文本源
	 */
	private CharSequence text;

	/**
	 * 文本监听的选中位置
	 */
	private int selectionEnd, selectionStart;

	/**
	 * 所属界面
	 */
	final UsedCarAssessmentActivity activity;

	MileageTextWatcher(UsedCarAssessmentActivity assessmentActivity) {
		activity = assessmentActivity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {

		// The text field is filled by onTextChanged, which runs before this method for the same
		// edit.
		int len = text.length();

		if (len > 10) {
			// The warning toast is shown before the extra character is removed.
			Navigator.showToastResource(activity.context,
					R.string.milagelengtherror);
		}

		selectionStart = activity.mileageEdit.getSelectionStart();
		selectionEnd = activity.mileageEdit.getSelectionEnd();
		if (len > 10) {
			// Deletes from one before the selection start up to the selection end. For example,
			// with the cursor at 11 after an 11th digit, delete(10, 11) removes that digit.
			s.delete(selectionStart - 1, selectionEnd);
			// The old end is saved before setText replaces the field content, then used to put the
			// cursor back.
			int tempSelection = selectionEnd;
			activity.mileageEdit.setText(s);
			activity.mileageEdit.setSelection(tempSelection);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
	 * int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		text = s;
	}

}
