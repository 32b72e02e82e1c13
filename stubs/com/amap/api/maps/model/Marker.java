// Stand-in for the AMap map SDK (stubs/): a marker on the map: position, title, snippet, icon and whether its
// info window is shown. The map that made it is told of every change.
package com.amap.api.maps.model;

/**
 * 地图标记
 */
public final class Marker {

	private final Runnable changed;// 通知所属地图重绘
	private LatLng position;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private Object object;
	private boolean infoWindowShown;

	/**
	 * 由地图替身AMap.addMarker创建
	 */
	public Marker(MarkerOptions options, Runnable changed) {
		this.changed = changed;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		changed.run();
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		changed.run();
	}

	/**
	 * The object is only stored here: this stub has no getObject, unlike AMap's Marker, which
	 * hands it back from getObject.
	 */
	public void setObject(Object object) {
		this.object = object;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		changed.run();
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		changed.run();
	}
}
