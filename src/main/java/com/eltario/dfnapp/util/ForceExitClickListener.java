/*
 * Dialog button listener whose action is fixed when it is built: if forced, it calls the
 * application's exit with null; otherwise it only dismisses the dialog.
 */
package com.eltario.dfnapp.util;

import android.content.DialogInterface;

import com.eltario.dfnapp.DfnApplication;

final class ForceExitClickListener implements DialogInterface.OnClickListener {
	private final boolean forced;

	ForceExitClickListener(boolean forced) {
		this.forced = forced;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.forced) {
			DfnApplication.getApp().exit(null);
		} else {
			dialog.dismiss();
		}
	}
}
