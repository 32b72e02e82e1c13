/*
 * Lists SortedKeyword entries, one TextView per row showing the keyword. getView reuses rows
 * through a DestinationGroupHolder kept in the view tag, and setItems replaces the whole list and
 * triggers a redraw.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.SortedKeyword;

import java.util.ArrayList;

public final class DestinationGroupAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList items;

	public DestinationGroupAdapter2(Context context, ArrayList items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.destination_group_listitem;
		this.items = items;
	}

	public final void setItems(ArrayList items) {
		// Empties the previous list before dropping it, so other holders of that list see it
		// empty.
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
		DestinationGroupHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new DestinationGroupHolder();
			holder.pathName = (TextView) convertView
					.findViewById(R.id.pathname);
			convertView.setTag(holder);
		} else {
			holder = (DestinationGroupHolder) convertView.getTag();
		}
		SortedKeyword item = (SortedKeyword) this.items.get(position);
		holder.pathName.setText(item.getKeyword());
		// The keyword object rides on the text view's tag so a click on the row can recover it.
		holder.pathName.setTag(item);
		return convertView;
	}
}
