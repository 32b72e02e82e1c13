/*
 * Shows car security events as list rows, each a HashMap with happen time, road info, message note
 * and read flag. getView inflates the row layout once, caches its views in a ListItemHolder stored
 * as the row's tag, and rebinds them on reuse. setItems and addItems replace or extend the backing
 * list and refresh the view.
 */
package com.eltario.dfnapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltario.dfnapp.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public final class CarSecurityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	@SuppressWarnings("rawtypes")
	private ArrayList items;
	private int layoutId;

	@SuppressWarnings("rawtypes")
	public CarSecurityAdapter(Context context, ArrayList items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.carsecurity_listitem;
		this.items = items;
	}

	/**
	 * The old list object is emptied before the new reference replaces it.
	 */
	@SuppressWarnings("rawtypes")
	public final void setItems(ArrayList items) {
		this.items.clear();
		this.items = items;
		notifyDataSetChanged();
	}

	@SuppressWarnings("rawtypes")
	public final void addItems(ArrayList items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new ListItemHolder();
			// Field names differ from what they hold: titleText gets the time view and shows
			// HAPPEN_TIME, while timeText gets the position view and shows ROADINFO.
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_car_security_time);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_car_security_position);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.tv_car_security_event);
			holder.arrowImage = (ImageView) convertView
					.findViewById(R.id.iv_is_read);
			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder) convertView.getTag();
		}

		@SuppressWarnings("rawtypes")
		HashMap item = (HashMap) items.get(position);
		holder.titleText.setText(item.get("HAPPEN_TIME").toString());
		holder.timeText.setText(item.get("ROADINFO").toString());
		holder.statusText.setText(item.get("MSG_NOTE").toString());
		// IS_READ must parse as an integer: 0 shows the unread marker and any other number hides
		// it. Text that is not a number throws.
		if (Integer.parseInt(item.get("IS_READ").toString()) == 0) {
			holder.arrowImage.setVisibility(View.VISIBLE);
		} else {
			holder.arrowImage.setVisibility(View.GONE);
		}

		return convertView;
	}

}
