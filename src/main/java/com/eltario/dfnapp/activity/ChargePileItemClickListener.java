/*
 * Opens the map screen for a tapped charging station, but only when the station has both longitude
 * and latitude. The station's fields are copied into a new map under the keys the dealer-map
 * screen reads, and then passed as an intent extra.
 */
package com.eltario.dfnapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;

import java.util.HashMap;

/*ListView点击监听*/
final class ChargePileItemClickListener implements AdapterView.OnItemClickListener {

	final ChargePileActivity activity;

	ChargePileItemClickListener(ChargePileActivity chargePileActivity) {
		activity = chargePileActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		HashMap tagMap = new HashMap();
		if (activity.adapter == null) { // 数据为空直接返回
			return;
		} else {
			int len = activity.adapter.getCount();
			// Positions are offset by one against the adapter: position 0 is ignored and position
			// n reads adapter index n-1.
			if (position > 0 && position <= len) {
				HashMap itemMap = activity.adapter.getItemMap(position - 1);

				// 判断是否存在经纬度，没有经纬度直接返回
				if (itemMap != null) {
					String strLongitude = itemMap.get("LONGITUDE").toString();
					String strLatitude = itemMap.get("LATITUDE").toString();

					// An empty coordinate string stops here with a "no location" toast, so the map
					// is never opened without a position.
					if (TextUtils.isEmpty(strLongitude) || TextUtils.isEmpty(strLatitude)) {
						Toast.makeText(activity.context, R.string.charge_activity_no_location_info,
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Renames fields for the map screen: CHARGE_STATION_NAME becomes
					// DLR_SHORT_NAME, ADDR becomes CONTACT_ADDR and PHONE becomes SE_HOT_LINE; the
					// coordinates keep their keys.
					tagMap.put("LONGITUDE", itemMap.get("LONGITUDE").toString());
					tagMap.put("LATITUDE", itemMap.get("LATITUDE").toString());
					tagMap.put("DLR_SHORT_NAME", itemMap.get("CHARGE_STATION_NAME")
							.toString());
					tagMap.put("CONTACT_ADDR", itemMap.get("ADDR").toString());
					tagMap.put("SE_HOT_LINE", itemMap.get("PHONE").toString());

					// 通过系统的方法打开地图页面
					Intent intent = new Intent();
					// The tag value 4 goes along with the station map in the "intentextra_nametag"
					// extra.
					intent.putExtra("intentextra_nametag2", 4);
					intent.putExtra("intentextra_nametag", tagMap);

					Navigator.openDlrShowInMap(activity, intent);
				}
			}
		}
	}
}
