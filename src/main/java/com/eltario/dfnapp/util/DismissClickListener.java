/*
 * Dialog button listener that only dismisses the dialog it belongs to.
 */
package com.eltario.dfnapp.util;

import android.content.DialogInterface;

/*** 关闭对话框 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
