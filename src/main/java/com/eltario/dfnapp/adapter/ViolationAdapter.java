/*
 * Binds traffic-violation records to list rows; each record is a HashMap with lower-case keys. A
 * row shows the act, area, code, penalty points, fine, handling state and date. Rows are recycled
 * through a ViolationHolder kept as the view tag. setItems swaps in a new list and redraws, and
 * getCount and getItem treat a null list as empty.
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

public final class ViolationAdapter extends BaseAdapter {

	private ArrayList		items;
	private Context			context;
	private LayoutInflater	inflater;
	private int			layoutId;

	public ViolationAdapter(Context context, ArrayList items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		layoutId = R.layout.violation_activity_item;
		this.items = items;
	}

	public final void setItems(ArrayList items) {
		this.items.clear();
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the raw HashMap for the position, or null when no list is set.
		return items != null ? items.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViolationHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			// Views are found once for each inflated row; recycled rows reuse the holder from the
			// tag.
			holder = new ViolationHolder();
			holder.act = (TextView) convertView.findViewById(R.id.violation_city_item_act);
			holder.area = (TextView) convertView.findViewById(R.id.violation_city_item_area);
			holder.code = (TextView) convertView.findViewById(R.id.violation_city_item_code);
			holder.points = (TextView) convertView.findViewById(R.id.violation_city_item_fen);
			holder.handled = (TextView) convertView.findViewById(R.id.violation_city_item_handled);
			holder.money = (TextView) convertView.findViewById(R.id.violation_city_item_money);
			holder.time = (TextView) convertView.findViewById(R.id.violation_city_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViolationHolder) convertView.getTag();
		}

		HashMap item = (HashMap) items.get(position);
		holder.act.setText(item.get("act").toString());
		holder.area.setText(item.get("area").toString());
		holder.code.setText(item.get("code").toString());
		// The points view is filled from the fen key.
		holder.points.setText(item.get("fen").toString());
		holder.money.setText(item.get("money").toString());
		// The values "0" and "1" map to their two fixed labels, and any other value shows the
		// third, catch-all label.
		String handle = item.get("handled").toString();
		if ("0".equals(handle)) {
			holder.handled.setText("未处理");
		} else if ("1".equals(handle)) {
			holder.handled.setText("处理");
		} else {
			holder.handled.setText("未知");
		}
		holder.time.setText(item.get("date").toString());

		return convertView;
	}

}
