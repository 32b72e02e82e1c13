/*
 * Handles a tap on a POI search result by returning it to the activity that launched the search.
 * It reads the PoiItem stored as the tag of the row's item_layout and copies its title, snippet,
 * phone and coordinates into a HashMap. It then finishes the fragment's activity with result code
 * 22 and that map in the intent extras.
 */
package com.eltario.dfnapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.amap.api.services.core.PoiItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.carwings.tripassistant.TripAssistantActivity;
import com.eltario.dfnapp.util.StringUtils;

import java.util.HashMap;

final class PoiItemClickListener implements AdapterView.OnItemClickListener {
	final PoiAroundSearchFragment fragment;
	PoiItemClickListener (PoiAroundSearchFragment f)
	{fragment=f;}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
		// A clicked view with no item_layout returns here, before its tag is read.
		if (itemLayout == null) {
			return;
		}
		PoiItem poiDatail = (PoiItem) itemLayout.getTag();
		// 选择项
		HashMap dllMap = new HashMap();
		dllMap.put("title", poiDatail.getTitle());
		dllMap.put("position", poiDatail.getSnippet());
		// A blank phone number is stored as "--" so the receiver always gets a non-blank value.
		dllMap.put("phone",
				StringUtils.isBlank(poiDatail.getTel()) ? "--"
						: poiDatail.getTel());
		dllMap.put("latitude", poiDatail
				.getLatLonPoint().getLatitude());
		dllMap.put("longitude", poiDatail
				.getLatLonPoint().getLongitude());
		// The intent names TripAssistantActivity, but setResult delivers it to whichever activity
		// started this one for a result; that caller has to check for code 22 and the
		// intentextra_nametag key.
		Intent tintent = new Intent(fragment.activity, TripAssistantActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("intentextra_nametag",
				dllMap);
		tintent.putExtras(bundle);
		fragment.activity.setResult(22, tintent);
		fragment.activity.finish();
	}
}
