/*
 * Shows virtual point records from HashMaps, one row each with usage type, balance and validity
 * date. Rows reuse their views through a VirtualPointsHolder in the tag, and setItems replaces the
 * list and asks for a redraw.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class VirtualPointsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList items;

	public VirtualPointsAdapter(Context context, ArrayList items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.virtualpoints_listitem;
		this.items = items;
	}

	public final void setItems(ArrayList items) {
		// The old list is left untouched; only the reference changes.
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
		VirtualPointsHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new VirtualPointsHolder();
			holder.usage = (TextView) convertView.findViewById(R.id.use);
			holder.balance = (TextView) convertView.findViewById(R.id.balance);
			holder.validDay = (TextView) convertView.findViewById(R.id.validay);
			convertView.setTag(holder);
		} else {
			holder = (VirtualPointsHolder) convertView.getTag();
		}
		HashMap item = (HashMap) this.items.get(position);
		// Values are cast to CharSequence rather than converted, so these map entries must already
		// be strings or other CharSequences.
		holder.usage.setText((CharSequence) item.get("S_TYPE_NAME"));
		holder.balance.setText((CharSequence) item.get("INVENTED_POIOT"));
		// END_DATE passes through StringUtils.convertDateTimeToDate before display, so the row
		// shows its converted form, not the raw value.
		String endDate = StringUtils.convertDateTimeToDate((String)item.get("END_DATE"));
		holder.validDay.setText(endDate);
		return convertView;
	}
}
