// Stand-in for the AMap map SDK (stubs/): how the own position is drawn: icon, accuracy circle colours and stroke.
package com.amap.api.maps.model;

/**
 * 定位点样式
 */
public final class MyLocationStyle {

	private BitmapDescriptor icon;
	private int strokeColor = 0xFF3A8EE6;
	private int fillColor = 0x283A8EE6;
	private float strokeWidth = 1f;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return icon;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getRadiusFillColor() {
		return fillColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
