// Stand-in for the AMap map SDK (stubs/): the map view of a layout. It holds one AMap, draws its markers, own
// position and compass on a plain background (no tiles), shows the info window above its marker, and turns taps,
// long presses and drags into the map's clicks and camera moves.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.HashMap;

/**
 * 地图控件
 */
public class MapView extends FrameLayout {

	private final AMap map;
	private final GestureDetector gestures;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final HashMap<Integer, Bitmap> icons = new HashMap<Integer, Bitmap>();
	private final float density;
	private boolean loaded;
	private boolean paused;
	private boolean compassShown;
	private FrameLayout infoFrame;// 信息窗容器
	private LinearLayout zoomControls;
	private ImageButton myLocationButton;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		density = context.getResources().getDisplayMetrics().density;
		map = new AMap(this);
		// Only taps, long presses and one-finger drags are handled. Unlike the AMap SDK, this stub
		// has no pinch zoom or rotate gestures, so zooming is possible only with the zoom buttons
		// or camera updates.
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				map.tap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.longPress(e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				map.pan(distanceX, distanceY);
				return true;
			}
		});
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * 恢复保存过的视角
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("amap.camera.zoom")) {
			map.camera = new CameraPosition(new LatLng(
					savedInstanceState.getDouble("amap.camera.latitude"),
					savedInstanceState.getDouble("amap.camera.longitude")),
					savedInstanceState.getFloat("amap.camera.zoom"), map.camera.bearing);
		}
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	/**
	 * 暂停期间不绘制地图内容
	 */
	public void onPause() {
		paused = true;
	}

	/**
	 * 销毁：停用定位并清除地图内容
	 */
	public void onDestroy() {
		map.setMyLocationEnabled(false);
		map.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putDouble("amap.camera.latitude", map.camera.target.latitude);
		outState.putDouble("amap.camera.longitude", map.camera.target.longitude);
		outState.putFloat("amap.camera.zoom", map.camera.zoom);
	}

	void refresh() {
		requestLayout();
		invalidate();
	}

	void setInfoWindow(View window) {
		if (infoFrame != null) {
			infoFrame.removeAllViews();
			removeView(infoFrame);
			infoFrame = null;
		}
		if (window != null) {
			if (window.getParent() instanceof ViewGroup) {
				((ViewGroup) window.getParent()).removeView(window);
			}
			infoFrame = new FrameLayout(getContext());
			infoFrame.setClickable(true);// 点在信息窗上不算点地图
			infoFrame.addView(window);
			addView(infoFrame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	// 默认信息窗：白底，显示适配器给的内容，或标题和摘要
	View makeDefaultInfoWindow(View contents, Marker marker) {
		FrameLayout window = new FrameLayout(getContext());
		window.setBackgroundColor(Color.WHITE);
		int padding = (int) (8 * density);
		window.setPadding(padding, padding, padding, padding);
		if (contents == null) {
			TextView text = new TextView(getContext());
			text.setTextColor(Color.BLACK);
			String title = marker.getTitle() == null ? "" : marker.getTitle();
			text.setText(marker.getSnippet() == null ? title : title + "\n" + marker.getSnippet());
			contents = text;
		}
		window.addView(contents);
		return window;
	}

	void setZoomControlsShown(boolean shown) {
		if (zoomControls == null && shown) {
			zoomControls = new LinearLayout(getContext());
			zoomControls.setOrientation(LinearLayout.VERTICAL);
			zoomControls.addView(zoomButton("+", 1f));
			zoomControls.addView(zoomButton("-", -1f));
			addView(zoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
		if (zoomControls != null) {
			zoomControls.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	private Button zoomButton(String label, final float amount) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.zoomBy(amount);
			}
		});
		return button;
	}

	void setMyLocationButtonShown(boolean shown) {
		if (myLocationButton == null && shown) {
			myLocationButton = new ImageButton(getContext());
			myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
			myLocationButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					map.moveToMyLocation();
				}
			});
			addView(myLocationButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		}
		if (myLocationButton != null) {
			myLocationButton.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	void setCompassShown(boolean shown) {
		compassShown = shown;
		invalidate();
	}

	private Bitmap icon(BitmapDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		Integer id = Integer.valueOf(descriptor.getResourceId());
		if (!icons.containsKey(id)) {
			icons.put(id, BitmapFactory.decodeResource(getResources(), descriptor.getResourceId()));
		}
		return icons.get(id);
	}

	private int iconWidth(Marker marker) {
		Bitmap bitmap = icon(marker.getIcon());
		return bitmap != null ? bitmap.getWidth() : (int) (20 * density);
	}

	private int iconHeight(Marker marker) {
		Bitmap bitmap = icon(marker.getIcon());
		return bitmap != null ? bitmap.getHeight() : (int) (20 * density);
	}

	// 标记图标以底边中点对准其位置
	boolean markerHit(Marker marker, float x, float y) {
		if (marker.getPosition() == null) {
			return false;
		}
		float mx = map.screenX(marker.getPosition().longitude);
		float my = map.screenY(marker.getPosition().latitude);
		float halfWidth = iconWidth(marker) / 2f;
		return x >= mx - halfWidth && x <= mx + halfWidth && y >= my - iconHeight(marker) && y <= my;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!loaded && w > 0 && h > 0) {
			loaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					map.loaded();
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Marker marker = map.infoMarker;
		if (infoFrame != null && marker != null && marker.getPosition() != null) {
			int x = (int) map.screenX(marker.getPosition().longitude);
			int y = (int) map.screenY(marker.getPosition().latitude) - iconHeight(marker);
			int width = infoFrame.getMeasuredWidth();
			int height = infoFrame.getMeasuredHeight();
			infoFrame.layout(x - width / 2, y - height, x - width / 2 + width, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This stub draws no map tiles, unlike the AMap SDK. Only this flat background, the
		// markers, the own position and the compass ring appear.
		canvas.drawColor(0xFFF2EFE9);
		if (paused) {
			return;
		}
		for (Marker marker : map.markers) {
			if (marker.getPosition() == null) {
				continue;
			}
			float x = map.screenX(marker.getPosition().longitude);
			float y = map.screenY(marker.getPosition().latitude);
			Bitmap bitmap = icon(marker.getIcon());
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), paint);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.RED);
				canvas.drawCircle(x, y - 10 * density, 10 * density, paint);
			}
		}
		drawMyLocation(canvas);
		// Unlike the AMap SDK's compass, this ring always shows a fixed "N" and does not turn with
		// the camera bearing.
		if (compassShown) {
			float cx = 24 * density;
			float cy = 24 * density;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(density);
			paint.setColor(Color.DKGRAY);
			canvas.drawCircle(cx, cy, 14 * density, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(12 * density);
			canvas.drawText("N", cx, cy + 4 * density, paint);
		}
	}

	// 定位点：精度圆加定位图标
	private void drawMyLocation(Canvas canvas) {
		Location location = map.myLocation;
		if (location == null) {
			return;
		}
		MyLocationStyle style = map.myLocationStyle;
		float x = map.screenX(location.getLongitude());
		float y = map.screenY(location.getLatitude());
		float radius = (float) (location.getAccuracy() * map.pixelsPerDegree() / 111320);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(style.getRadiusFillColor());
		canvas.drawCircle(x, y, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(style.getStrokeWidth());
		paint.setColor(style.getStrokeColor());
		canvas.drawCircle(x, y, radius, paint);
		Bitmap bitmap = icon(style.getMyLocationIcon());
		canvas.save();
		canvas.rotate(map.myLocationRotateAngle, x, y);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, paint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF3A8EE6);
			canvas.drawCircle(x, y, 6 * density, paint);
		}
		canvas.restore();
	}
}
