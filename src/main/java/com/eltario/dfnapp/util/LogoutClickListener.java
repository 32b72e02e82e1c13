/*
 * Dialog button listener that records in SystemSettings, for the context it was given, that the
 * trip-assistant help has been shown, then dismisses the dialog.
 */
package com.eltario.dfnapp.util;

import android.content.Context;
import android.content.DialogInterface;

import com.eltario.dfnapp.model.SystemSettings;

/*** 不再提示行程助手对话框 */
final class LogoutClickListener implements DialogInterface.OnClickListener {
	private final Context context;

	LogoutClickListener(Context ctx) {
		this.context = ctx;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SystemSettings.getInstance(this.context).markTripAssistantHelpShown();
		dialog.dismiss();
	}
}
