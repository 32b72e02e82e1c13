/*
 * Limits the contact phone field on the assessment screen by checking each edit and trimming input
 * that goes past 11 characters.
 */
package com.eltario.dfnapp.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;

final class ContactPhoneTextWatcher implements TextWatcher {
    final UsedCarAssessmentActivity activity;

    private CharSequence lastText;
    private int selectionStart;
    private int selectionEnd;

    ContactPhoneTextWatcher(UsedCarAssessmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text after the change is kept so that afterTextChanged can test its length.
        lastText = s;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (lastText.length() > 20) {
            Navigator.showToastResource(activity.context, R.string.connenttellengtherror);
        }
        selectionStart = activity.phoneEdit.getSelectionStart();
        selectionEnd = activity.phoneEdit.getSelectionEnd();
        // Past 11 characters, the range from one before the cursor up to the selection end is
        // deleted, which removes a single typed character; text past 20 also shows a length toast
        // first.
        if (lastText.length() > 11) {
            s.delete(selectionStart - 1, selectionEnd);
            int tempSelection = selectionEnd;
            activity.phoneEdit.setText(s);
            activity.phoneEdit.setSelection(tempSelection);
        }
    }
}
