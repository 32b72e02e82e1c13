/*
 * Lists pickup dealers, each a HashMap with store name, phone, opening and closing times and
 * address. getView inflates the row once, keeps its text views in a DealerPickupViewHolder stored
 * as the row's tag, and fills them on each bind. setDealers replaces the list and addDealers
 * extends it, and both then refresh the view.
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

public final class DealerPickupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList dealers;
	private int layoutId;

	public DealerPickupAdapter(Context context, ArrayList dealers) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.carrentaldlrpickup_listitem;
		this.dealers = dealers;
	}

	/**
	 * Empties the previous list object, not just the reference, before pointing at the new one.
	 */
	public final void setDealers(ArrayList dealers) {
		this.dealers.clear();
		this.dealers = dealers;
		notifyDataSetChanged();
	}
	
	public final void addDealers(ArrayList dealers) {
		this.dealers.addAll(dealers);
		notifyDataSetChanged();
	}

	public final int getCount() {
		return dealers.size();
	}

	/**
	 * Always null; the row's map is reached through the tag on the name view.
	 */
	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		DealerPickupViewHolder dealerViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			dealerViewHolder = new DealerPickupViewHolder();
			dealerViewHolder.nameText = (TextView) convertView
					.findViewById(R.id.dlr_name);
			dealerViewHolder.businessTimeText = (TextView) convertView
					.findViewById(R.id.dlr_businesstime);
			dealerViewHolder.telephoneText = (TextView) convertView
					.findViewById(R.id.dlr_storetelphone);
			dealerViewHolder.addressText = (TextView) convertView
					.findViewById(R.id.dlr_address);

			convertView.setTag(dealerViewHolder);
		} else {
			dealerViewHolder = (DealerPickupViewHolder) convertView.getTag();
		}

		@SuppressWarnings("rawtypes")
		HashMap dealer = (HashMap) dealers.get(position);

		dealerViewHolder.nameText.setText(dealer.get("STORENAME").toString());
		dealerViewHolder.nameText.setTag(dealer);
		dealerViewHolder.telephoneText.setText(dealer.get("STORETELPHONE")
				.toString());
		// Business hours join the two fields with a dash, so "09:00" and "18:00" give
		// "09:00-18:00". Both keys must be present, since toString() is called on them.
		String open = dealer.get("OPENBUSSINESS").toString();
		String end = dealer.get("ENDBUSSINESS").toString();
		dealerViewHolder.businessTimeText.setText(String.format(
				"%1$s-%2$s", open, end));
		dealerViewHolder.addressText.setText(dealer.get("ADDRESS").toString());
		return convertView;
	}
}
