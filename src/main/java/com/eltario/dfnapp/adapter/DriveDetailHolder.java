/*
 * Caches the three text views of a trip row for reuse.
 */
package com.eltario.dfnapp.adapter;

import android.widget.TextView;

final class DriveDetailHolder {
	public TextView tripStartTime;
	public TextView driveMileage;
	public TextView averFuel;
}
