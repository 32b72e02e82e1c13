/*
 * Binds used-car assessment bookings to list rows and shows each booking's confirmation state;
 * each booking is a HashMap keyed by upper-case field names. Rows are recycled through a
 * UsedCarAssessmentHolder kept as the view tag. The licence plate comes from the member's personal
 * info on the application object, not from the booking, so every row shows the same plate. The
 * booking's reservation code is carried as the cancel button's tag. The cancel area is visible
 * only while a booking is unconfirmed.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class UsedCarAssessmentAdapter extends BaseAdapter {

	private ArrayList items;
	private final LayoutInflater inflater;
	private final int layoutId;
	/**
	 * Supplies getPersonalInfo for the licence plate on each row, so it must be set before any row
	 * is drawn.
	 */
	private DfnApplication app;

	public UsedCarAssessmentAdapter(Context context, ArrayList items,
			DfnApplication app) {
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.usedcarassessmentinfo_listitem;
		this.items = items;
		this.app = app;
	}

	public final void setItems(ArrayList items) {
		this.items.clear();
		this.items = items;
		notifyDataSetChanged();
	}

	public final void addItems(ArrayList items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		UsedCarAssessmentHolder holder = null;
		if (convertView == null) {
			// Views are looked up only when a row is first inflated; recycled rows take them from
			// the holder.
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new UsedCarAssessmentHolder();
			holder.customerName = (TextView) convertView.findViewById(R.id.tv_customer_name);
			holder.carNo = (TextView) convertView.findViewById(R.id.tv_carno);
			holder.contactTel = (TextView) convertView.findViewById(R.id.tv_connent_tel);
			holder.dlrTel = (TextView) convertView.findViewById(R.id.tv_dlr_tel);
			holder.mileage = (TextView) convertView.findViewById(R.id.tv_mileage);
			holder.expectPrice = (TextView) convertView.findViewById(R.id.tv_expect_price);
			holder.insureValidity = (TextView) convertView
					.findViewById(R.id.tv_business_insure_validity);
			holder.estimatedTime = (TextView) convertView.findViewById(R.id.tv_estimated_time);
			holder.confirmationStatus = (TextView) convertView.findViewById(R.id.tv_confirmation_status);
			holder.cancelBookingLayout = (LinearLayout) convertView.findViewById(R.id.ll_cancle_booking);
			holder.cancelBookingButton = (Button) convertView.findViewById(R.id.btn_cancle_booking);
			convertView.setTag(holder);
		} else {
			holder = (UsedCarAssessmentHolder) convertView.getTag();
		}

		HashMap item = (HashMap) this.items.get(position);
		// Stored as a string tag so the reservation code can be read back from the button when it
		// is clicked.
		holder.cancelBookingButton.setTag(item.get("RESERV_CODE").toString());
		holder.customerName.setText(item.get("CUST_NAME").toString());
		HashMap member_info = app.getPersonalInfo();
		holder.carNo.setText(member_info.get("CAR_LICENSE_NO").toString());
		holder.contactTel.setText(item.get("PHONE").toString());
		// The dlrTel view is filled from DLR_NAME, not from a phone field.
		holder.dlrTel.setText(item.get("DLR_NAME").toString());
		holder.mileage.setText(item.get("MILE_AGE").toString());
		holder.expectPrice.setText(item.get("EXPECT_PRICE").toString());
		holder.insureValidity.setText(item.get("BUSS_INSURE_END_DATE").toString());
		holder.estimatedTime.setText(item.get("RESERVE_TIME").toString());
		// RESERVE_STATE "0" means unconfirmed and shows the cancel area, while "1" (confirmed) and
		// "2" (cancelled) hide it. Any other value leaves the status text and the cancel area as a
		// recycled row last had them.
		String flag = item.get("RESERVE_STATE").toString();
		if (flag.equals("0")) {
			holder.confirmationStatus.setText(R.string.carefix_status_unconfirm);
			holder.cancelBookingLayout.setVisibility(View.VISIBLE);
		} else if (flag.equals("1")) {
			holder.confirmationStatus.setText(R.string.carefix_status_confirmed);
			holder.cancelBookingLayout.setVisibility(View.GONE);
		} else if (flag.equals("2")) {
			holder.confirmationStatus.setText(R.string.carefix_status_cancled);
			holder.cancelBookingLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

}
