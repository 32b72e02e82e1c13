/*
 * Caches the views and buttons of one parking-place row so a recycled row can be rebound without
 * new lookups.
 */
package com.eltario.dfnapp.adapter;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ParkPlaceHolder {
	public RelativeLayout layout;
	public TextView name;
	public TextView addr;
	public TextView phone;
	public TextView distance;
	public Button showInMapButton;
	public Button callButton;
}
