/*
 * Binds a list of charging-station records to list rows showing distance, address, name, phone,
 * charger counts and opening hours; each record is a HashMap keyed by upper-case field names.
 * getView reuses rows through a ChargePileHolder stored as the view tag. formatDistance measures
 * from the station's coordinates to the location held on the application object. A missing
 * address, phone, opening hours or position shows a "--" placeholder. setItems replaces the
 * backing list and addItems appends to it, and each then asks the list to redraw.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChargePileAdapter extends BaseAdapter {

	private ArrayList		items;
	private Context			context;
	private LayoutInflater	inflater;
	private int			layoutId;
	/**
	 * Read once from resources in the constructor and put in front of each row's opening hours.
	 */
	private String businessTimeLabel;

	public ChargePileAdapter(Context context, ArrayList items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		layoutId = R.layout.charge_pile_lv_item;
		this.items = items;
		businessTimeLabel = this.context.getResources().getString(R.string.charge_pile_lv_item_bussiness_time);
	}

	/**
	 * Builds the distance label from the record's LATITUDE and LONGITUDE strings and the last
	 * known location. It falls back to the "--" label when either coordinate is empty, when no
	 * location is known, or when the distance call throws.
	 */
	private static String formatDistance(HashMap item) {
		String distance = null;
		String longitude = item.get("LONGITUDE").toString();
		String latitude = item.get("LATITUDE").toString();
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			distance = "距离:--";
		} else {
			double oldLon = Double.valueOf(longitude);
			double oldLat = Double.valueOf(latitude);
			LatLng oldP = new LatLng(oldLat, oldLon);
			AMapLocation mLocation = DfnApplication.getApp().location;
			if (mLocation == null) {
				distance = "距离:--";
			} else {
				double newLon = mLocation.getLongitude();
				double newLat = mLocation.getLatitude();
				// The value -1 marks "no result" and is kept only when calculateLineDistance
				// throws.
				double results = -1;
				LatLng newP = new LatLng(newLat, newLon);
				try {
					results = AMapUtils.calculateLineDistance(oldP, newP);
				} catch (Exception e) {
					Log.e("my", "lonString:" + longitude + " latString:" + latitude + "\nlonCurrent:" + newLon + " latCurrent:" + newLat);
					e.printStackTrace();
				}
				if (results != -1) {
					// The cast applies before the division, so metres are cut to whole kilometres:
					// 2500.7 becomes 2500 and then 2 km, and anything under 1000 m shows 0km.
					distance = "距离:" + (int) results / 1000 + "km";
				} else {
					distance = "距离:--";
				}
			}
		}
		return distance;
	}

	public final HashMap getItemMap(int position) {
		// Returns null instead of throwing when no list has been set.
		return items != null ? (HashMap) items.get(position) : null;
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
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return getItemMap(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ChargePileHolder holder = null;
		// The row is inflated and its views are looked up only when no recycled row is given;
		// caching them in the tag avoids repeated findViewById calls while scrolling.
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new ChargePileHolder();
			holder.distance = (TextView) convertView.findViewById(R.id.charge_pile_lv_item_distance);
			holder.location = (TextView) convertView.findViewById(R.id.charge_pile_lv_item_location);
			holder.name = (TextView) convertView.findViewById(R.id.charge_pile_lv_item_name);
			holder.phone = (TextView) convertView.findViewById(R.id.charge_pile_lv_item_phone);
			holder.type = (TextView) convertView.findViewById(R.id.charge_pile_lv_item_type);
			holder.businessTime = (TextView) convertView.findViewById(R.id.charge_pile_lv_item_bussiness_time);
			convertView.setTag(holder);
		} else {
			holder = (ChargePileHolder) convertView.getTag();
		}

		HashMap item = (HashMap) items.get(position);
		String distance = formatDistance(item);
		holder.distance.setText(distance);

		String location = (String) item.get("ADDR");
		if (TextUtils.isEmpty(location)) {
			holder.location.setText("地址:--");
		} else {
			holder.location.setText("地址:" + location);
		}

		holder.name.setText((String) item.get("CHARGE_STATION_NAME"));

		String phone = (String) item.get("PHONE");
		if (TextUtils.isEmpty(phone)) {
			holder.phone.setText("电话:--");
		} else {
			holder.phone.setText("电话:" + phone);
		}

		// The fast and slow charger counts from CHARGING_POINT_Q and CHARGING_POINT_S are joined
		// into one line.
		holder.type.setText("快充" + (String) item.get("CHARGING_POINT_Q") + " 慢充" + (String) item.get("CHARGING_POINT_S"));

		String business_time = (String) item.get("BUSINESS_HOURS");
		if (TextUtils.isEmpty(business_time)) {
			holder.businessTime.setText(businessTimeLabel + "--");
		} else {
			holder.businessTime.setText(businessTimeLabel + business_time);
		}

		return convertView;
	}

}
