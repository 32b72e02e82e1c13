// Stand-in for the AMap map SDK (stubs/): distance between two positions.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

/**
 * 地图计算工具
 */
public final class AMapUtils {

	private AMapUtils() {
	}

	/**
	 * 两点间的地面直线距离（米）
	 */
	public static float calculateLineDistance(LatLng start, LatLng end) {
		float[] results = new float[1];
		Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
		return results[0];
	}
}
