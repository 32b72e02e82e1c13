// Stand-in for the AMap map SDK (stubs/): where the map camera looks: centre, zoom level and bearing.
package com.amap.api.maps.model;

/**
 * 地图视角：中心点、缩放级别、旋转角
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}
}
