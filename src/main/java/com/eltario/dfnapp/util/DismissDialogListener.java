/*
 * Dialog button handler whose sole action is dismissing the dialog clicked.
 */
package com.eltario.dfnapp.util;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
