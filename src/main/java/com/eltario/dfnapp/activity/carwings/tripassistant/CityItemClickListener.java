/*
 * Ends the city picker by returning the tapped city to whoever started it.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.eltario.dfnapp.R;

import java.util.HashMap;

/**
 * 城市选择监听器：以结果码24返回所选城市
 */
final class CityItemClickListener implements AdapterView.OnItemClickListener {

	final AMapCityPickupActivity activity;

	CityItemClickListener(AMapCityPickupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// The city map is taken from the tag on the tapped row's city_name view, not looked up by
		// index.
		HashMap city = (HashMap) view.findViewById(R.id.city_name).getTag();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("intentextra_nametag", city);
		intent.putExtras(bundle);
		// Result code 24 carries the map under intentextra_nametag, so the caller reads it back as
		// a Serializable.
		activity.setResult(24, intent);
		activity.finish();
	}
}
