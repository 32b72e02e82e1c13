/*
 * Dialog button handler that does nothing but dismiss its dialog.
 */
package com.eltario.dfnapp.util;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
