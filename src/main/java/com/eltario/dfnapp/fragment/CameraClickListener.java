/*
 * Handles the camera choice in the avatar dialog. It closes the dialog, points the owning
 * fragment's photoUri at a new timestamped JPEG in external storage, and starts the camera with
 * request code 1. The fragment's onActivityResult answers that code by starting the crop.
 */
package com.eltario.dfnapp.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

//调用照相机的监听器
final class CameraClickListener implements DialogInterface.OnClickListener {
	final PersonalCenterFragment fragment;
	
	CameraClickListener(PersonalCenterFragment pc) {
		fragment = pc;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// photoUri is stored on the fragment before the camera starts, because the later crop and
		// the file deletion after request code 2 both read it from there.
		fragment.photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.photoUri);
		try{
			intent.putExtra("return-data", true);
			
			fragment.startActivityForResult(intent, 1);
		}catch(ActivityNotFoundException e){
			// If no camera activity exists, the exception is only printed and nothing else
			// happens.
			e.printStackTrace();
		}
	}
}
