// Stand-in for the AMap services SDK (stubs/): a reverse geocoding query: the point and the radius (metres) to look
// for a place in. The coordinate type is always GeocodeSearch.AMAP here, the coordinates of the stand-in's data.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * 逆地理编码查询条件
 */
public final class RegeocodeQuery {

	final LatLonPoint point;
	final float radius;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
