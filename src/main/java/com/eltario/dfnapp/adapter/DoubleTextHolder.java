/*
 * Holds a row's two text views for reuse across recycled rows.
 */
package com.eltario.dfnapp.adapter;

import android.widget.TextView;

final class DoubleTextHolder {
	public TextView firstText;
	public TextView secondText;
}
