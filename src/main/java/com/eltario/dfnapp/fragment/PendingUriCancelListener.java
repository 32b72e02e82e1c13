/*
 * On dialog cancel, discards the owner's pending photo: gallery picks are kept, file-scheme URIs
 * are deleted from disk and any other URI through the content resolver.
 */
package com.eltario.dfnapp.fragment;

import android.content.ContentResolver;
import android.content.DialogInterface;

import java.io.File;

final class PendingUriCancelListener implements DialogInterface.OnCancelListener {
	final PersonalCenterFragment owner;
	PendingUriCancelListener(PersonalCenterFragment f)
	{owner=f;}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(owner.photoUri != null) {
			if (owner.pickedFromGallery) {
				// 相册中的原图不删
			} else if (ContentResolver.SCHEME_FILE.equals(owner.photoUri.getScheme())) {
				new File(owner.photoUri.getPath()).delete();
			} else
				owner.hostActivity.getContentResolver().delete(owner.photoUri, null,
						null);
			// Clearing the field means a later cancel finds nothing left to delete.
			owner.photoUri = null;
		}
	}
}
