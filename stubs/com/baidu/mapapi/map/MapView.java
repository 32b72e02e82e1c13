// Stand-in for the Baidu map SDK (stubs/): the map view of a layout. It draws its overlays on a plain background
// (no tiles) around the controller's centre and zoom, hands taps to the overlays when clicks are enabled, pans on
// drags, and shows zoom buttons when built-in zoom controls are on.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图控件
 */
public class MapView extends FrameLayout {

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;

	private final MapController controller = new MapController(this);
	private final ArrayList<ItemizedOverlay> overlays = new ArrayList<ItemizedOverlay>();
	private final GestureDetector gestures;
	private LinearLayout zoomControls;
	private boolean paused;
	GeoPoint center = new GeoPoint(39915000, 116404000);// 默认北京
	float zoom = 12f;
	boolean clickEnabled;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (clickEnabled) {
					for (int i = overlays.size() - 1; i >= 0; i--) {
						if (overlays.get(i).tap((int) e.getX(), (int) e.getY())) {
							break;
						}
					}
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				double pixelsPerDegree = pixelsPerDegree();
				center = new GeoPoint((int) (center.getLatitudeE6() - distanceY / pixelsPerDegree * 1E6),
						(int) (center.getLongitudeE6() + distanceX / pixelsPerDegree * 1E6));
				refresh();
				return true;
			}
		});
	}

	public MapController getController() {
		return controller;
	}

	public List<ItemizedOverlay> getOverlays() {
		return overlays;
	}

	/**
	 * 覆盖物有变化后重绘
	 */
	public void refresh() {
		invalidate();
	}

	/**
	 * 是否显示内置缩放按钮
	 */
	public void setBuiltInZoomControls(boolean on) {
		if (zoomControls == null && on) {
			zoomControls = new LinearLayout(getContext());
			zoomControls.addView(zoomButton("+", 1f));
			zoomControls.addView(zoomButton("-", -1f));
			addView(zoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
		if (zoomControls != null) {
			zoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	private Button zoomButton(String label, final float amount) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setZoom(zoom + amount);
			}
		});
		return button;
	}

	/**
	 * 销毁：移除全部覆盖物
	 */
	public void destroy() {
		// Only clears the overlays, unlike the Baidu MapView, whose destroy also frees the map
		// engine's resources.
		overlays.clear();
		refresh();
	}

	/**
	 * 暂停期间不绘制地图内容
	 */
	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		refresh();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("bmap.center.latitude", center.getLatitudeE6());
		outState.putInt("bmap.center.longitude", center.getLongitudeE6());
		outState.putFloat("bmap.zoom", zoom);
	}

	/**
	 * 恢复保存过的中心点和缩放级别
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("bmap.zoom")) {
			center = new GeoPoint(savedInstanceState.getInt("bmap.center.latitude"),
					savedInstanceState.getInt("bmap.center.longitude"));
			zoom = savedInstanceState.getFloat("bmap.zoom");
			refresh();
		}
	}

	private double pixelsPerDegree() {
		// Treats latitude and longitude alike on one flat scale, unlike the Baidu map's Mercator
		// projection, so north-south placement away from the centre differs from the real map.
		return 256 * Math.pow(2, zoom) / 360;
	}

	float screenX(GeoPoint point) {
		return (float) (getWidth() / 2f + (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree());
	}

	float screenY(GeoPoint point) {
		return (float) (getHeight() / 2f - (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only a flat colour lies under the overlays, unlike the Baidu MapView, which draws map
		// tiles.
		canvas.drawColor(0xFFF2EFE9);
		if (paused) {
			return;
		}
		for (ItemizedOverlay overlay : overlays) {
			overlay.draw(canvas);
		}
	}
}
