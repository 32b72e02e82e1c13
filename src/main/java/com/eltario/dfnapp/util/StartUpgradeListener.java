/*
 * Dialog button handler that starts UpgradeService with an explicit intent and then dismisses the
 * dialog. The service is started rather than bound, so it does not depend on the dialog.
 */
package com.eltario.dfnapp.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.eltario.dfnapp.service.UpgradeService;

final class StartUpgradeListener implements DialogInterface.OnClickListener {
	private final Context context;

	StartUpgradeListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		context.startService(new Intent(context, UpgradeService.class));
		dialog.dismiss();
	}

}
