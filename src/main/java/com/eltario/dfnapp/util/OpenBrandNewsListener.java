/*
 * Dialog button handler that dismisses the dialog, opens BrandNewsActivity and applies the
 * swip_in/swip_stay transition. The cast to Activity requires an Activity context. Otherwise the
 * click throws after the new activity has already been started.
 */
package com.eltario.dfnapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.BrandNewsActivity;

final class OpenBrandNewsListener implements DialogInterface.OnClickListener {
	private final Context context;

	OpenBrandNewsListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();

		Intent intent = new Intent(context, BrandNewsActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}
}
