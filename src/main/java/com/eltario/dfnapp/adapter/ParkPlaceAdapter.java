/*
 * Lists parking places returned as AMap PoiItem objects, measured against a fixed centre and
 * highlighted by the current search keyword. getView colours the keyword's first occurrence in
 * each title and shows the address, phone and straight-line distance. It also wires each row's map
 * and call buttons to this adapter. onClick climbs from the pressed button to its row to find the
 * data. The map button starts ParkPlaceShowInMapActivity with the place and centre in a HashMap
 * extra; the call button offers the phone numbers in a choice dialog, or shows a toast when there
 * are none.
 */
package com.eltario.dfnapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.ParkPlaceShowInMapActivity;
import com.eltario.dfnapp.dial.CallClickListener;
import com.eltario.dfnapp.util.Navigator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public final class ParkPlaceAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList items;
	/**
	 * Starting point for every distance and the centre passed to the map screen; set only in the
	 * constructor.
	 */
	private LatLng center;
	/**
	 * Updated by setItems and addItems so the highlighting follows the latest search.
	 */
	private String searchKeyword;

	public ParkPlaceAdapter(Context context, ArrayList items,
			LatLng currentposition, String searchkey) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.parkingplace_listitem;
		this.items = items;
		this.center = currentposition;
		this.searchKeyword = searchkey;
	}

	public final void setItems(ArrayList items, String searchkey) {
		// Clears the old list before replacing it, so other references to that list are emptied
		// too.
		this.items.clear();
		this.items = items;
		this.searchKeyword = searchkey;
		this.notifyDataSetChanged();
	}

	public final void addItems(ArrayList items, String searchkey) {
		this.items.addAll(items);
		this.searchKeyword = searchkey;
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
		ParkPlaceHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new ParkPlaceHolder();
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.parkplace_layout);
			holder.name = (TextView) convertView.findViewById(R.id.park_name);
			holder.addr = (TextView) convertView.findViewById(R.id.park_addr);
			holder.phone = (TextView) convertView
					.findViewById(R.id.park_connettel);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_distand);
			holder.showInMapButton = (Button) convertView
					.findViewById(R.id.showinmap);
			holder.callButton = (Button) convertView.findViewById(R.id.callpark);
			convertView.setTag(holder);
		} else {
			holder = (ParkPlaceHolder) convertView.getTag();
		}
		PoiItem item = (PoiItem) this.items.get(position);
		holder.layout.setTag(item);
		String str = item.getTitle();

		// With no match both indexes stay 0, so the span below is empty and the title shows
		// uncoloured; for example, keyword "park" in "city park" colours indices 5 to 9.
		int firstIndex = 0;
		int lastIndex = 0;
		if (str.contains(searchKeyword)) {
			firstIndex = str.indexOf(searchKeyword);
			lastIndex = firstIndex + searchKeyword.length();
		}
		SpannableString ss_title = new SpannableString(str);
		ss_title.setSpan(
				new ForegroundColorSpan(this.context.getResources().getColor(
						R.color.themered)), firstIndex, lastIndex,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.name.setText(ss_title);
		holder.name.setTag(item);
		holder.addr.setText(item.getSnippet());
		holder.phone.setText(item.getTel());

		LatLng objlatlng = new LatLng(item.getLatLonPoint().getLatitude(), item
				.getLatLonPoint().getLongitude());
		// Straight-line distance in metres between the centre and the place, formatted to at most
		// two decimals; for example, 123.456 shows as 123.46.
		float dis_ = AMapUtils.calculateLineDistance(this.center, objlatlng);
		DecimalFormat df = new DecimalFormat("#.##");

		holder.distance.setText(this.context.getResources().getString(
				R.string.distance_lable)
				+ df.format(dis_)
				+ this.context.getResources().getString(R.string.mi));
		// Listeners are set again on every bind; because this adapter is the shared listener,
		// onClick finds the row through the view tree instead of by position.
		holder.showInMapButton.setOnClickListener(this);
		holder.callButton.setOnClickListener(this);
		return convertView;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.showinmap:
			// The buttons sit two levels below the row container, so two getParent calls reach the
			// view holding the name and phone; this depends on the layout keeping that nesting.
			RelativeLayout innerLayout = (RelativeLayout) v.getParent()
					.getParent();
			TextView tvName = (TextView) innerLayout
					.findViewById(R.id.park_name);

			// The PoiItem was tagged on the name view in getView.
			PoiItem objItem = (PoiItem) tvName.getTag();
			HashMap map = new HashMap();
			map.put("parkinfo", objItem);
			map.put("current_position", this.center);

			Intent intent = new Intent();
			intent.putExtra("intentextra_nametag", map);
			intent.setClass(this.context, ParkPlaceShowInMapActivity.class);
			// The context must be an Activity here, because the following transition call casts
			// it.
			this.context.startActivity(intent);
			((Activity) this.context).overridePendingTransition(R.anim.swip_in,
					R.anim.swip_stay);
			break;
		case R.id.callpark:
			innerLayout = (RelativeLayout) v.getParent().getParent();
			TextView phone = (TextView) innerLayout.findViewById(R.id.park_connettel);
			if (!TextUtils.isEmpty(phone.getText().toString())) {
				// Several numbers are separated by ';'; for example, "A;B" gives a two-choice
				// dialog with the first choice preselected.
				String[] str = phone.getText().toString().split(";");
				AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
				builder.setTitle(R.string.dlrcontextmenu_title);
				builder.setSingleChoiceItems(str, 0, new CallClickListener(
						this.context, str));
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				Navigator.showToastResource(context,
						R.string.parkplace_no_tel_info);

			}
			break;
		}
	}
}
