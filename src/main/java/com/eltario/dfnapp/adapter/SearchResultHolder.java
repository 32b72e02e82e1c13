/*
 * Caches one search result row's layout and three text views for reuse.
 */
package com.eltario.dfnapp.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

final class SearchResultHolder {
	public LinearLayout itemLayout;
	public TextView name;
	public TextView addr;
	public TextView tel;
}
