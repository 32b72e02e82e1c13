/*
 * Limits carIdEdit to six characters. onTextChanged keeps the latest text. When that text is
 * longer than six, afterTextChanged shows a toast, deletes from just before the cursor to the
 * selection end, puts the text back into the field and restores the cursor.
 */
package com.eltario.dfnapp.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltario.dfnapp.util.Navigator;

final class PlateTextWatcher implements TextWatcher {

	final CustomerVerifyActivity activity;

	private CharSequence lastText;
	private int selectionStart;
	private int selectionEnd;

	PlateTextWatcher(CustomerVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// s is the whole current text, not just the change, so afterTextChanged can check its full
		// length.
		lastText = s;
	}
	@Override
	public final void afterTextChanged(Editable s) {
		// 输入的字符串如果超过6个，将多余的去掉
		if (lastText.length() > 6)
			Navigator.showToast(activity.context, "车辆识别代号不能超过6位！");
		selectionStart = activity.carIdEdit.getSelectionStart(); // 光标开始的位置
		selectionEnd = activity.carIdEdit.getSelectionEnd();
		if (lastText.length() > 6) { // 字符数超过6个的时候，进行操作
			s.delete(selectionStart - 1, selectionEnd); // 截取掉多余的字符
			int tempSelection = selectionEnd;
			activity.carIdEdit.setText(s);
			activity.carIdEdit.setSelection(tempSelection); // 把光标设置换到正确的位置
		}
	}
}
