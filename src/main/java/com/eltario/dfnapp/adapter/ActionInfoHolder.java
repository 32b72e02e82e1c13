/*
 * Caches the child views of one activity row so getView can rebind a recycled row without looking
 * them up again.
 */
package com.eltario.dfnapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ActionInfoHolder {
	public TextView title;
	public TextView startTime;
	public TextView endTime;
	public TextView note;
	public TextView participate;
	public ImageView image;
	public LinearLayout clickLayout;
}
