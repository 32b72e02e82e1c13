/*
 * Static helpers for map markers over lists of RankedInfo. They convert LatLonPoint to LatLng,
 * match a marker to list items by exact coordinates, detect items whose count is 2, and sort. The
 * raw ArrayList parameters are cast to RankedInfo, so any other element type throws
 * ClassCastException.
 */
package com.eltario.dfnapp.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.eltario.dfnapp.model.RankedInfo;

import java.util.ArrayList;
import java.util.Collections;

public final class MapUtils {
	public static LatLng toLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	public static boolean containsMarker(Marker marker, ArrayList markerList) {
		boolean contains = false;
		LatLng latLng = marker.getPosition();
		for(RankedInfo item:(ArrayList<RankedInfo>)markerList) {
			// Exact double comparison: an item matches only with the very same coordinates as the
			// marker. The loop keeps scanning after a hit.
			if(item.getLatitude() == latLng.latitude && item.getLongitude() == latLng.longitude) {
				contains = true;
			}
		}
		return contains;
	}

	public static boolean hasSpecialItem(ArrayList markerList) {
		boolean hasSpecial = false;
		for(RankedInfo item:(ArrayList<RankedInfo>)markerList) {
			if(item.getCount() == 2) {
				hasSpecial = true;
			}
		}
		return hasSpecial;
	}

	public static int getTypeAtMarker(Marker marker, ArrayList markerList) {
		int type = 0;
		LatLng latLng = marker.getPosition();
		for(RankedInfo item:(ArrayList<RankedInfo>)markerList) {
			if(item.getLatitude() == latLng.latitude && item.getLongitude() == latLng.longitude) {
				// If several items share the position, the last one's count wins. No match returns
				// 0.
				type = item.getCount();
			}
		}
		return type;
	}

	public static ArrayList sortItems(ArrayList items) {
		// Items with count 2 get a rank equal to the list size, for example 5 in a 5-item list,
		// before sorting. The resulting order follows RankedInfo's compareTo.
		for(int i=0; i<items.size(); i++) {
			if(((RankedInfo)items.get(i)).getCount() == 2) {
				((RankedInfo)items.get(i)).setRank(items.size());
			}
		}
		Collections.sort(items);
		return items;
	}
}
