/*
 * Caches a help-line row's icon, name and phone views for reuse.
 */
package com.eltario.dfnapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class InsurePhoneHolder {
	public ImageView icon;
	public TextView name;
	public TextView phone;
}
