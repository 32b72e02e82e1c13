/*
 * Dialog button handler that opens the customer verification screen through Navigator. It
 * dismisses the dialog afterwards.
 */
package com.eltario.dfnapp.util;

import android.content.Context;
import android.content.DialogInterface;

final class GrantPermissionListener implements DialogInterface.OnClickListener {
	private final Context context;

	GrantPermissionListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Navigator.openCustomerVerify(context);
		dialog.dismiss();
	}
}
