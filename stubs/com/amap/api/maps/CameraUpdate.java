// Stand-in for the AMap map SDK (stubs/): a camera move: to a centre and zoom, or to fit a box with padding.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * 视角变化
 */
public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * 在宽width高height像素的地图上，从current出发得到的新视角
	 */
	CameraPosition apply(CameraPosition current, int width, int height) {
		if (bounds == null) {
			return new CameraPosition(target, AMap.clampZoom(zoom), current.bearing);
		}
		LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		if (width <= 0 || height <= 0) {
			return new CameraPosition(center, current.zoom, current.bearing);
		}
		double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
		double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
		double usableWidth = Math.max(1, width - 2 * padding);
		double usableHeight = Math.max(1, height - 2 * padding);
		double pixelsPerDegree = Math.min(spanLng > 0 ? usableWidth / spanLng : Double.MAX_VALUE,
				spanLat > 0 ? usableHeight / spanLat : Double.MAX_VALUE);
		// The fit uses the same linear scale as AMap.pixelsPerDegree, not the SDK's Mercator
		// scale, so the zoom chosen here can differ from the SDK's.
		float fitZoom = (float) (Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
		return new CameraPosition(center, AMap.clampZoom(fitZoom), current.bearing);
	}
}
