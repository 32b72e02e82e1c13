/*
 * Dialog button handler that opens the settings screen through Navigator.openCarwingsSetting. It
 * does not dismiss the dialog itself.
 */
package com.eltario.dfnapp.util;

import android.content.Context;
import android.content.DialogInterface;

final class ShowSettingsListener implements DialogInterface.OnClickListener {
	private final Context context;

	ShowSettingsListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Navigator.openCarwingsSetting(context);
	}
}
