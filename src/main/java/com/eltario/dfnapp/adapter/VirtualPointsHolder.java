/*
 * Caches the three text views of a points row for reuse.
 */
package com.eltario.dfnapp.adapter;

import android.widget.TextView;

final class VirtualPointsHolder {
	public TextView usage;
	public TextView balance;
	public TextView validDay;
}
