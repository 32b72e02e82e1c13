/*
 * Keeps the road name field of a SearchListDialog at 20 characters. onTextChanged records the
 * current text. afterTextChanged then shows a toast and deletes the character before the cursor
 * whenever that text is longer than 20.
 */
package com.eltario.dfnapp.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;

/**
 * 道路名称长度限制。
 */
final class LengthLimitWatcher implements TextWatcher {
    private CharSequence text;
    private int selectionStart;
    private int selectionEnd;
    final SearchListDialog dialog;

    LengthLimitWatcher(SearchListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (text.length() > 20) {
            Navigator.showToastResource(this.dialog.context, R.string.roadsnameslengtherror);
        }
        this.selectionStart = this.dialog.roadNameInput.getSelectionStart();
        this.selectionEnd = this.dialog.roadNameInput.getSelectionEnd();
        if (text.length() > 20) {
            // With a collapsed cursor at position 21, this deletes the range 20 to 21, which is
            // the character just typed.
            editable.delete(this.selectionStart - 1, this.selectionEnd);
            int tempSelection = this.selectionEnd;
            this.dialog.roadNameInput.setText(editable);
            this.dialog.roadNameInput.setSelection(tempSelection);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        this.text = text;
    }
}
