/*
 * Dialog button handler that only dismisses the dialog.
 */
package com.eltario.dfnapp.util;

import android.content.DialogInterface;

final class OkDismissListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
