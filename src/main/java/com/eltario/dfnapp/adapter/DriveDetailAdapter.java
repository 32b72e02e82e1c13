/*
 * Shows one trip per row from a list of HashMaps. Start time, mileage and fuel figure are copied
 * as text from the map into a recycled row, whose views are cached in a DriveDetailHolder on the
 * row tag. setItems swaps the list and notifies the view to redraw.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltario.dfnapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class DriveDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList items;

	public DriveDetailAdapter(Context context, ArrayList items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.greendrivedetail_listitem;
		this.items = items;
	}

	public final void setItems(ArrayList items) {
		// The old list is cleared before the reference is replaced, so other holders of that list
		// see it empty.
		this.items.clear();
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return this.items.size();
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
		DriveDetailHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new DriveDetailHolder();
			holder.tripStartTime = (TextView) convertView
					.findViewById(R.id.drivetime);
			holder.driveMileage = (TextView) convertView
					.findViewById(R.id.drive_mileage);
			holder.averFuel = (TextView) convertView
					.findViewById(R.id.aver_fuel_cc);
			convertView.setTag(holder);
		} else {
			holder = (DriveDetailHolder) convertView.getTag();
		}
		// Each field is read through toString, so every listed key must be present and non-null in
		// the map.
		HashMap item = (HashMap) this.items.get(position);
		holder.tripStartTime.setText(item.get("TRIP_START_DATETIME")
				.toString());
		// The full trip map is tagged on the start-time view, so a click handler can recover the
		// row's data.
		holder.tripStartTime.setTag(item);
		holder.driveMileage.setText(item.get("DRIVE_MILEAGE_M").toString());
		holder.averFuel.setText(item.get("TRIP_FUEL_CC").toString());
		return convertView;
	}
}
