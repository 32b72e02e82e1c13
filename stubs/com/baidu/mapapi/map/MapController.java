// Stand-in for the Baidu map SDK (stubs/): moves a MapView's centre and zoom and turns its taps on or off.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 地图控制器
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * 是否响应点击
	 */
	public void enableClick(boolean enabled) {
		mapView.clickEnabled = enabled;
	}

	public void setZoom(float zoom) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		mapView.refresh();
	}

	public void setCenter(GeoPoint center) {
		mapView.center = center;
		mapView.refresh();
	}
}
