/*
 * Shows where the car is on an AMap map. onCreate wires the map view, sets this activity as
 * info-window adapter and reverse-geocode listener, and shows the licence number; getSherlock then
 * clears the map and starts LoadPositionTask, a step the refresh menu item repeats. When a
 * reverse-geocode result arrives, onRegeocodeSearched centres the camera on the location field and
 * adds a marker whose info window comes from getInfoWindow. The location field must already hold
 * the car's point by then, because the handler reads it rather than the result's own coordinates.
 */
package com.eltario.dfnapp.activity.carwings.carposition;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.util.MapUtils;
import com.eltario.dfnapp.util.Navigator;

public class CarPositionMapActivity extends DfnSherlockActivity implements InfoWindowAdapter, OnGeocodeSearchListener {
	private MapView mapView;
	private AMap map;// 地图对象
	Context context;
	TextView lastUpdateView;
	private TextView carNoView;
	private Marker marker;
	/**
	 * Package-private and only read in this class; it starts null and must be filled before
	 * onRegeocodeSearched runs.
	 */
	LatLonPoint location = null;
	GeocodeSearch geocodeSearch; // 逆地理编码查询对象

	private ActionBar actionBar;

	// 供后台任务显示获取中的进度框
	static void showGettingProgress(CarPositionMapActivity activity) {
		activity.showProgress(R.string.getting);
	}

	private void getSherlock() {
		// Clearing first removes the previous marker, so a refresh does not leave two car markers.
		map.clear();
		executeTask(new LoadPositionTask(this));
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		MenuItem refresh = menu.add(Menu.NONE, R.id.action_bar_refresh, Menu.NONE, R.string.refresh);
		refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		// Returns true without calling super.populateMenu, unlike CarSecurityActivity, so only the
		// item added here is put in.
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_bar_refresh:
			getSherlock();
			return true;
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.carlockposition_activity);

		actionBar = sherlockActionBar();// 获取ActionBar对象
		actionBar.setTitle(R.string.carlockposition);// 设置标题

		actionBar.setDisplayHomeAsUpEnabled(true);// 设置显示应用程序图标左侧的图标为向左的Up箭头

		this.context = this;
		carNoView = (TextView) findViewById(R.id.carno);
		lastUpdateView = (TextView) findViewById(R.id.lastupdatedate);

		mapView = (MapView) findViewById(R.id.map);
		// MapView must receive the saved state here, and the lifecycle calls forwarded below,
		// before getMap is used.
		mapView.onCreate(savedInstanceState);

		if (map == null) {
			map = mapView.getMap();
			// The info-window adapter is set once, when the map is first obtained.
			map.setInfoWindowAdapter(this);
		}

		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);

		// Requires CAR_LICENSE_NO in the user car info; a missing entry throws on toString before
		// the position task starts.
		String carNo = application.getUserCarInfo().get("CAR_LICENSE_NO").toString();
		carNoView.setText(carNo);
		getSherlock();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Forwarded so the map view follows the activity lifecycle; pause, resume and saved state
		// are forwarded the same way.
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Because getInfoWindow returns a full view, getInfoContents, which returns null, does not
		// supply the window.
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);

		String title = marker.getTitle();

		TextView titleUi = ((TextView) infoWindow.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			// The span covers the whole title, from 0 to its length, in the themered colour.
			titleText.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.themered)), 0, titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}

		return infoWindow;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Result code 0 is success; 27 and 32 map to the network and key error strings, and any
		// other code to the generic one.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				// Zoom level 15 around the stored location; the marker is then placed at that same
				// point.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(MapUtils.toLatLng(location), 15));
				LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(latlng);
				markerOptions.title(getResources().getString(R.string.carposition));
				markerOptions.perspective(true);

				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_position));
				marker = map.addMarker(markerOptions);
				marker.setPosition(MapUtils.toLatLng(location));
				// Triggers getInfoWindow for this marker, so the red carposition title appears at
				// once.
				marker.showInfoWindow();
			} else {
				// A success code with no formatted address still adds no marker.
				Navigator.showToastResource(this.context, R.string.no_result);
			}
		} else if (rCode == 27) {
			Navigator.showToastResource(this.context, R.string.network_error);
		} else if (rCode == 32) {
			Navigator.showToastResource(this.context, R.string.error_key);
		} else {
			Navigator.showToastResource(this.context, R.string.error_other);
		}
	}

}
