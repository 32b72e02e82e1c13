package com.eltario.dfnapp.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 打开系统网络设置
 */
final class OpenSettingsListener implements DialogInterface.OnClickListener {
	private final Context context;

	OpenSettingsListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		dialog.dismiss();
	}
}
