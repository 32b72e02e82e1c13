// Stand-in for the AMap map SDK (stubs/): a latitude/longitude pair in degrees.
package com.amap.api.maps.model;

import java.io.Serializable;

/**
 * 经纬度坐标（度）
 */
public final class LatLng implements Serializable {

	private static final long serialVersionUID = 1L;

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
