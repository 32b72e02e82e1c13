/*
 * Caps the booking remark at 50 characters. onTextChanged keeps the latest text, and
 * afterTextChanged, which runs after it, checks that text. When it is longer than 50, it shows a
 * toast, removes the character before the cursor and writes the shortened text back into the
 * fragment's remark field.
 */
package com.eltario.dfnapp.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltario.dfnapp.util.Navigator;

/**
 * <p>
 * <strong>备注输入监听</strong>
 */
final class RemarkTextWatcher implements TextWatcher {

	private int selectionStart;
	private int selectionEnd;
	/**
	 * Set in onTextChanged, which runs before afterTextChanged reads it.
	 */
	private CharSequence text;
	
	final CareBookingFragment fragment ;
	
	RemarkTextWatcher(CareBookingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (text.length() > 50) {
			Navigator.showToast(this.fragment.context,"备注不能超过50个字！");
		}

		this.selectionStart = fragment.remarkEdit.getSelectionStart();
		this.selectionEnd = fragment.remarkEdit.getSelectionEnd();
		if (text.length() > 50) {
			// Deletes from one before the cursor's start to its end. Typing a 51st character at
			// the end puts the cursor at 51, so the range 50 to 51 is removed and 50 characters
			// remain.
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionEnd;
			fragment.remarkEdit.setText(s);
			fragment.remarkEdit.setSelection(tempSelection);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		text = s;
	}
}
