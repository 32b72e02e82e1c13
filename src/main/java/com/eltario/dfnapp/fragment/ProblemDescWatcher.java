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

  public final void afterTextChanged(Editable paramEditable)
  {
    if (this.text.length() > 50) {
    	Navigator.showToastResource(this.owner.context, R.string.problemdes_lengtherror);
    }
    this.selectionStart = this.owner.problemDescInput.getSelectionStart();
    this.selectionEnd = this.owner.problemDescInput.getSelectionEnd();
    // over the limit: drop the character just typed before the cursor
    if (this.text.length() > 50)
    {
    paramEditable.delete(this.selectionStart - 1, this.selectionEnd);
    int tempSelection = this.selectionEnd;
    this.owner.problemDescInput.setText(paramEditable);
    this.owner.problemDescInput.setSelection(tempSelection);
    }
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    this.text = paramCharSequence;
  }
}
