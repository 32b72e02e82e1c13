/*
 * Keeps the remark field at no more than 50 characters. onTextChanged records the current text.
 * When that text is longer than 50, afterTextChanged shows a length toast, deletes the character
 * before the cursor and restores the cursor position.
 */
package com.eltario.dfnapp.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;

/**
 * 备注输入监听器
 */
final class RemarkLengthWatcher implements TextWatcher {
	final AgencybookingActivity activity;
	private CharSequence lastText;
	private int selectionStart;
	private int selectionEnd;

	RemarkLengthWatcher(AgencybookingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		if (lastText.length() > 50) {
			Navigator.showToastResource(activity.context, R.string.remarklentherror);
		}

		selectionStart = activity.remarkEdit.getSelectionStart();
		selectionEnd = activity.remarkEdit.getSelectionEnd();

		if (lastText.length() > 50) {
			// Removes the character before the cursor, or the selection plus one character before
			// it. The setText call then runs this watcher again on the shortened text.
			editable.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionEnd;
			activity.remarkEdit.setText(editable);
			activity.remarkEdit.setSelection(tempSelection);
		}

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start,
			int before, int count) {
		// Saved so that afterTextChanged can check the length of the text after the edit.
		lastText = s;
	}
}
