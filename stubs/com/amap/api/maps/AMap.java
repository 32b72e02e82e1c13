// Stand-in for the AMap map SDK (stubs/): the map that a MapView holds. It keeps the markers, the camera, the own
// position and the shown info window, hands back the UiSettings, and calls the listeners that the app sets.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;

/**
 * 地图对象
 */
public final class AMap {

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;

	private final MapView mapView;
	private final UiSettings uiSettings;
	final ArrayList<Marker> markers = new ArrayList<Marker>();
	CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f);// 默认北京
	Marker infoMarker;// 正在显示信息窗的标记
	Location myLocation;
	MyLocationStyle myLocationStyle = new MyLocationStyle();
	float myLocationRotateAngle;

	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMapLoadedListener mapLoadedListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private boolean myLocationEnabled;

	private final Runnable markerChanged = new Runnable() {
		@Override
		public void run() {
			onMarkerChanged();
		}
	};

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			AMap.this.mapView.refresh();
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
		this.uiSettings = new UiSettings(mapView);
	}

	static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/**
	 * 开启定位图层时激活定位数据源，关闭时停用
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
				myLocation = null;
			}
		}
		mapView.refresh();
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
		mapView.refresh();
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
		mapView.refresh();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markerChanged);
		markers.add(marker);
		mapView.refresh();
		return marker;
	}

	/**
	 * 清除全部标记、信息窗和定位点
	 */
	public void clear() {
		markers.clear();
		infoMarker = null;
		mapView.setInfoWindow(null);
		myLocation = null;
		mapView.refresh();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, mapView.getWidth(), mapView.getHeight());
		mapView.refresh();
	}

	/**
	 * Unlike the AMap SDK, which animates the camera to its new position, this stub jumps there at
	 * once through moveCamera.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	// 标记有变化：新打开的信息窗替换旧的，关闭的信息窗移除
	private void onMarkerChanged() {
		Marker opened = null;
		for (Marker marker : markers) {
			if (marker.isInfoWindowShown() && marker != infoMarker) {
				opened = marker;
			}
		}
		if (opened != null) {
			Marker previous = infoMarker;
			infoMarker = opened;
			mapView.setInfoWindow(makeInfoWindow(opened));
			if (previous != null) {
				previous.hideInfoWindow();
			}
		} else if (infoMarker != null && !infoMarker.isInfoWindowShown()) {
			infoMarker = null;
			mapView.setInfoWindow(null);
		}
		mapView.refresh();
	}

	// 信息窗：先用适配器的整窗，再用其内容，都没有时显示标题和摘要
	private View makeInfoWindow(Marker marker) {
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window != null) {
			return window;
		}
		View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
		return mapView.makeDefaultInfoWindow(contents, marker);
	}

	// 地图首次显示完成
	void loaded() {
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	// 单击：点中标记时交给标记点击监听，未处理则打开其信息窗；否则是地图单击
	void tap(float x, float y) {
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (mapView.markerHit(marker, x, y)) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	void longPress(float x, float y) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(fromScreen(x, y));
		}
	}

	// 拖动地图dx、dy像素
	void pan(float dx, float dy) {
		double pixelsPerDegree = pixelsPerDegree();
		camera = new CameraPosition(new LatLng(camera.target.latitude - dy / pixelsPerDegree,
				camera.target.longitude + dx / pixelsPerDegree), camera.zoom, camera.bearing);
		mapView.refresh();
	}

	void zoomBy(float amount) {
		camera = new CameraPosition(camera.target, clampZoom(camera.zoom + amount), camera.bearing);
		mapView.refresh();
	}

	void moveToMyLocation() {
		if (myLocation != null) {
			camera = new CameraPosition(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), camera.zoom,
					camera.bearing);
			mapView.refresh();
		}
	}

	/**
	 * This stub uses one linear scale of pixels per degree on both axes, with no Mercator
	 * projection as in the AMap SDK. Screen positions, panning and tap positions therefore drift
	 * from the SDK's, and more so far from the equator. For example, zoom 10 gives 256 * 1024 /
	 * 360, about 728 pixels per degree, for both latitude and longitude.
	 */
	double pixelsPerDegree() {
		return 256 * Math.pow(2, camera.zoom) / 360;
	}

	float screenX(double longitude) {
		return (float) (mapView.getWidth() / 2f + (longitude - camera.target.longitude) * pixelsPerDegree());
	}

	float screenY(double latitude) {
		return (float) (mapView.getHeight() / 2f - (latitude - camera.target.latitude) * pixelsPerDegree());
	}

	LatLng fromScreen(float x, float y) {
		double pixelsPerDegree = pixelsPerDegree();
		return new LatLng(camera.target.latitude - (y - mapView.getHeight() / 2f) / pixelsPerDegree,
				camera.target.longitude + (x - mapView.getWidth() / 2f) / pixelsPerDegree);
	}

	public interface OnMarkerClickListener {
		/**
		 * 返回true表示已处理，否则地图打开该标记的信息窗
		 */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
