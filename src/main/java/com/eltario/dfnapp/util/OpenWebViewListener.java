/*
 * Dialog button handler that dismisses the dialog, points a prepared intent at WebViewActivity,
 * starts it and applies the swip_in/swip_stay transition. The extras already on the intent are
 * kept.
 */
package com.eltario.dfnapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.WebViewActivity;

final class OpenWebViewListener implements DialogInterface.OnClickListener {
	private final Intent intent;
	private final Context context;

	OpenWebViewListener(Intent intent, Context context) {
		this.intent = intent;
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		// setClass changes the caller's intent object itself, not a copy.
		intent.setClass(context, WebViewActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}
}
