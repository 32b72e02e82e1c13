// Stand-in for the AMap map SDK (stubs/): makes camera moves.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * 视角变化工厂
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * 移到target并缩放到zoom级
	 */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom, null, 0);
	}

	/**
	 * 让bounds留出padding像素边距后正好显示在地图中
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, 0, bounds, padding);
	}
}
