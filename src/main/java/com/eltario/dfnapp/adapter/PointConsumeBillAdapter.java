/*
 * Binds point-consumption bill records to list rows; each record is a HashMap keyed by upper-case
 * field names. A row shows the bill time, the points and card balance used, the bill total, the
 * points earned and the business type. Rows are recycled through a PointConsumeBillHolder kept as
 * the view tag. setItems swaps in a new list and addItems appends to the current one, and each
 * then calls notifyDataSetChanged so the list redraws.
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

public final class PointConsumeBillAdapter extends BaseAdapter {

	/**
	 * Must be non-null from construction on, because getCount, setItems and addItems all use it
	 * directly.
	 */
	private ArrayList items;
	private final LayoutInflater inflater;
	private final int layoutId;

	public PointConsumeBillAdapter(Context context, ArrayList items) {
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.pointconsumebill_listitem;
		this.items = items;
	}

	/**
	 * After this call the adapter holds the caller's own list, so later changes the caller makes
	 * show up on the next redraw.
	 */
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
		PointConsumeBillHolder holder = null;
		// The view is inflated and its eight text views are looked up only the first time;
		// recycled rows reuse the cached holder.
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new PointConsumeBillHolder();
			holder.billTime = (TextView) convertView.findViewById(R.id.tv_bill_time);
			holder.usePvPoint = (TextView) convertView.findViewById(R.id.tv_use_pv_point);
			holder.useDlrPoint = (TextView) convertView.findViewById(R.id.tv_use_dlr_point);
			holder.useCardBalance = (TextView) convertView.findViewById(R.id.tv_use_card_balance);
			holder.billTotal = (TextView) convertView.findViewById(R.id.tv_bill_total);
			holder.pvPointAdd = (TextView) convertView.findViewById(R.id.tv_pv_point_add);
			holder.dlrPointAdd = (TextView) convertView.findViewById(R.id.tv_dlr_point_add);
			holder.businessType = (TextView) convertView.findViewById(R.id.tv_business_type);
			convertView.setTag(holder);
		} else {
			holder = (PointConsumeBillHolder) convertView.getTag();
		}

		HashMap item = (HashMap) items.get(position);
		// Each value is turned into text with toString, so the map needs a non-null value for all
		// eight keys.
		holder.billTime.setText(item.get("BILL_TIME").toString());
		holder.usePvPoint.setText(item.get("USE_PV_POINT").toString());
		holder.useDlrPoint.setText(item.get("USE_DLR_POINT").toString());
		holder.useCardBalance.setText(item.get("USE_CARD_BALANCE").toString());
		holder.billTotal.setText(item.get("BILL_TOTAL_COST").toString());
		holder.pvPointAdd.setText(item.get("CHANGE_PV_POINT").toString());
		holder.dlrPointAdd.setText(item.get("CHANGE_DLR_POINT").toString());
		holder.businessType.setText(item.get("BUSINESS_POINT_TYPE_NAME").toString());

		return convertView;
	}

}
