/*
 * Turns a tap on a keyword-search result row into the chosen POI and hands it back to the trip
 * assistant. The PoiItem is read from the tag of the row's item_layout child. Its title, snippet,
 * phone and coordinates are copied into a HashMap. That map goes into a Bundle under
 * "intentextra_nametag" and is set as the result (code 22), and then the search screen finishes.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.services.core.PoiItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.StringUtils;

import java.util.HashMap;

/**
 * 关键字检索结果选择监听器：以结果码22把所选POI返回行程助手
 */
final class PoiKeyWordItemClickListener implements AdapterView.OnItemClickListener {
	final PoiKeyWordSearchActivity activity;

	PoiKeyWordItemClickListener(PoiKeyWordSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows that lack an item_layout child are ignored, so tapping them returns nothing to the
		// caller.
		View itemLayout = view.findViewById(R.id.item_layout);
		if (itemLayout == null) {
			return;
		}
		PoiItem poiItem = (PoiItem) itemLayout.getTag();
		// 选择项
		HashMap<String, Object> poi = new HashMap<String, Object>();
		poi.put("title", poiItem.getTitle());
		poi.put("position", poiItem.getSnippet());
		// A blank telephone becomes "--", so the receiver gets a placeholder instead of an empty
		// value.
		poi.put("phone", StringUtils.isBlank(poiItem.getTel()) ? "--" : poiItem.getTel());
		poi.put("latitude", poiItem.getLatLonPoint().getLatitude());
		poi.put("longitude", poiItem.getLatLonPoint().getLongitude());
		Intent intent = new Intent(activity, TripAssistantActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("intentextra_nametag", poi);
		intent.putExtras(bundle);
		activity.setResult(22, intent);
		activity.finish();
	}
}
