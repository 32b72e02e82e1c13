/*
 * Holds a dealer row's four text views, kept as the row's tag.
 */
package com.eltario.dfnapp.adapter;

import android.widget.TextView;

final class DealerPickupViewHolder {
	public TextView nameText;
	public TextView businessTimeText;
	public TextView telephoneText;
	public TextView addressText;
}
