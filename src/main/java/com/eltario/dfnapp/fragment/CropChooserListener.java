/*
 * Starts the crop activity the user picked from the chooser list, using request code 2 so the
 * fragment treats the result as the cropped avatar.
 */
package com.eltario.dfnapp.fragment;

import android.content.DialogInterface;

import com.eltario.dfnapp.model.CropOption;

import java.util.ArrayList;

//剪裁图片的监听器
final class CropChooserListener implements DialogInterface.OnClickListener {
	final PersonalCenterFragment fragment;
	private final ArrayList items;
	
	CropChooserListener(PersonalCenterFragment pc, ArrayList cropItems) {
		fragment = pc;
		items = cropItems;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		// The item index matches the position in the same list given to the adapter, so both must
		// keep the options in one order.
		fragment.startActivityForResult(((CropOption) items.get(item)).intent,
				2);
	}
}
