// Stand-in for the Baidu map SDK (stubs/): one item of an ItemizedOverlay: its position and its own marker
// drawable, if set.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 覆盖物中的一个标注
 */
public class OverlayItem {

	private final GeoPoint point;
	private Drawable marker;

	/**
	 * 标题和摘要在替身地图上不显示
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	GeoPoint getPoint() {
		return point;
	}

	/**
	 * 设置本标注的图标，代替覆盖物的默认图标
	 */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	Drawable getMarker() {
		return marker;
	}
}
