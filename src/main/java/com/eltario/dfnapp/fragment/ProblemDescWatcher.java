/*
 * Caps FixBookingFragment's problem description at 50 characters. onTextChanged keeps the latest
 * text, and afterTextChanged, which the framework calls after it, warns with a toast and removes
 * the character before the cursor when the text is longer than 50.
 */
package com.eltario.dfnapp.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;

final class ProblemDescWatcher
  implements TextWatcher
{
  private CharSequence text;
  private int selectionStart;
  private int selectionEnd;
  final FixBookingFragment owner;
  
  ProblemDescWatcher(FixBookingFragment owner)
  {
    this.owner = owner;
  }

  public final void afterTextChanged(Editable s)
  {
    if (this.text.length() > 50) {
    	Navigator.showToastResource(this.owner.context, R.string.problemdes_lengtherror);
    }
    this.selectionStart = this.owner.problemDescInput.getSelectionStart();
    this.selectionEnd = this.owner.problemDescInput.getSelectionEnd();
    // over the limit: drop the character just typed before the cursor
    if (this.text.length() > 50)
    {
    s.delete(this.selectionStart - 1, this.selectionEnd);
    int tempSelection = this.selectionEnd;
    // Setting the text fires this watcher again with the shortened text, so the length check runs
    // once more on it.
    this.owner.problemDescInput.setText(s);
    this.owner.problemDescInput.setSelection(tempSelection);
    }
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    this.text = s;
  }
}
