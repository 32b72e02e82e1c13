/*
 * Dialog button handler that places a call at once with ACTION_CALL to the given number and then
 * dismisses the dialog. ACTION_CALL dials without a confirm screen and needs the CALL_PHONE
 * permission.
 */
package com.eltario.dfnapp.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class CallPhoneListener implements DialogInterface.OnClickListener {
	private final String phoneNumber;
	private final Context context;

	CallPhoneListener(String phoneNumber, Context context) {
		this.phoneNumber = phoneNumber;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("tel:" + phoneNumber);
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(it);
		dialog.dismiss();
	}
}
