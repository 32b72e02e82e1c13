// Stand-in for the Baidu map SDK (stubs/): an overlay of marker items on a MapView. It keeps its items, draws each
// with its own marker or the overlay's default one (bottom centre on the position), and answers taps on them
// through onTap, which centres the map on the tapped item.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * 标注覆盖物
 */
public class ItemizedOverlay {

	private final Drawable defaultMarker;
	private final MapView mapView;
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	/**
	 * 点击了第index个标注：地图移到该标注
	 */
	protected boolean onTap(int index) {
		mapView.getController().setCenter(items.get(index).getPoint());
		return true;
	}

	private Drawable markerOf(OverlayItem item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	// 标注图标所占的屏幕区域
	private Rect bounds(OverlayItem item) {
		Drawable marker = markerOf(item);
		int width = marker == null ? 0 : Math.max(0, marker.getIntrinsicWidth());
		int height = marker == null ? 0 : Math.max(0, marker.getIntrinsicHeight());
		int x = (int) mapView.screenX(item.getPoint());
		int y = (int) mapView.screenY(item.getPoint());
		return new Rect(x - width / 2, y - height, x - width / 2 + width, y);
	}

	void draw(Canvas canvas) {
		for (OverlayItem item : items) {
			Drawable marker = markerOf(item);
			if (marker != null) {
				marker.setBounds(bounds(item));
				marker.draw(canvas);
			}
		}
	}

	// 点中某标注时交给onTap
	boolean tap(int x, int y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (bounds(items.get(i)).contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
