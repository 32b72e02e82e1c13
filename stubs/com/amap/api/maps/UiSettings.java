// Stand-in for the AMap map SDK (stubs/): the map's on-screen controls: zoom buttons, compass, my-location button.
package com.amap.api.maps;

/**
 * 地图界面控件设置
 */
public final class UiSettings {

	private final MapView mapView;

	UiSettings(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mapView.setZoomControlsShown(enabled);
	}

	public void setCompassEnabled(boolean enabled) {
		mapView.setCompassShown(enabled);
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mapView.setMyLocationButtonShown(enabled);
	}
}
