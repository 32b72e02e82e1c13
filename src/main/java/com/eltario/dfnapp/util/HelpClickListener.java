/*
 * Dialog button listener that opens the help page through Navigator using the context it was
 * given, then dismisses the dialog.
 */
package com.eltario.dfnapp.util;

import android.content.Context;
import android.content.DialogInterface;

/*** 打开车主秘书帮助 */
final class HelpClickListener implements DialogInterface.OnClickListener {
	private final Context context;

	HelpClickListener(Context ctx) {
		this.context = ctx;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Navigator.openCarwingsHelp(this.context);
		dialog.dismiss();
	}
}
