/*
 * Caches a price row's child views, found once when CarPriceAdapter inflates the row and stored as
 * its tag, so rebinding a recycled row skips the lookups.
 */
package com.eltario.dfnapp.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CarPriceViewHolder {
	public ImageView carImage;
	public TextView carName;
	public TextView remark;
	public TextView discountFlag;
	public TextView price;
	public TextView factPrice;
	public LinearLayout cashpledgeLayout;
	public TextView cashpledge;
	public LinearLayout mileageLayout;
	public TextView mileageLimit;
	public TextView dlrName;
	public LinearLayout bookLayout;
	public Button bookButton;
}
