/*
 * Holds the single keyword text view of a destination row for reuse.
 */
package com.eltario.dfnapp.adapter;

import android.widget.TextView;

final class DestinationGroupHolder {
	public TextView pathName;
}
