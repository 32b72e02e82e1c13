// Stand-in for the AMap services SDK (stubs/): a latitude/longitude point of the search services.
package com.amap.api.services.core;

import java.io.Serializable;

/**
 * 经纬度点（度）
 */
public class LatLonPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
