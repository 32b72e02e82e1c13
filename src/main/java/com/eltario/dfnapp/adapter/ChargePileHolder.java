/*
 * Caches the six text views of one charging-station row so ChargePileAdapter can reuse them.
 */
package com.eltario.dfnapp.adapter;

import android.widget.TextView;

final class ChargePileHolder {
	public TextView name;
	public TextView distance;
	public TextView type;
	public TextView location;
	public TextView phone;
	public TextView businessTime;

}
