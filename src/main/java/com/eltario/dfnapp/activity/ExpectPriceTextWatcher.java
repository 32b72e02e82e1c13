/*
 * Caps the expected-price field of UsedCarAssessmentActivity at 10 characters. onTextChanged keeps
 * the latest text, and afterTextChanged, which TextWatcher calls next, warns the user and removes
 * the extra input.
 */
package com.eltario.dfnapp.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;

/**
 * 期望价格输入框的长度监听，超过10位时提示并删除多出的字符
 */
final class ExpectPriceTextWatcher implements TextWatcher {
	/**
	 * 文本监听的文本源
	 */
	private CharSequence text;

	/**
	 * 文本监听的选中位置
	 */
	private int selectionStart, selectionEnd;

	/**
	 * 所属界面
	 */
	final UsedCarAssessmentActivity activity;

	ExpectPriceTextWatcher(UsedCarAssessmentActivity assessmentActivity) {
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
					R.string.expectpricelengtherror);
		}
	
		selectionStart = activity.expectPriceEdit.getSelectionStart();
		selectionEnd = activity.expectPriceEdit.getSelectionEnd();
		if (len > 10) {
			// Deletes from one before the selection start up to the selection end. For example,
			// typing an 11th digit at the end gives start = end = 11, so delete(10, 11) drops that
			// digit.
			s.delete(selectionStart - 1, selectionEnd);
			// The old end is saved before setText so the cursor can be put back at that index
			// afterwards.
			int tempSelection = selectionEnd;
			activity.expectPriceEdit.setText(s);
			activity.expectPriceEdit.setSelection(tempSelection);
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
