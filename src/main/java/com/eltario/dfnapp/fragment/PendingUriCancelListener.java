package com.eltario.dfnapp.fragment;

import android.content.DialogInterface;

final class PendingUriCancelListener implements DialogInterface.OnCancelListener {
	final PersonalCenterFragment owner;
	PendingUriCancelListener(PersonalCenterFragment f)
	{owner=f;}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(owner.photoUri != null) {
			owner.hostActivity.getContentResolver().delete(owner.photoUri, null,
					null);
			owner.photoUri = null;
		}
	}
}
