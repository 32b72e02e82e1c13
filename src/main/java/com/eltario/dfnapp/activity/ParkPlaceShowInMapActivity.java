/*
 * Shows two markers on an AMap map: the user's position and a chosen parking lot, both read from a
 * HashMap passed as a Serializable extra. onCreate configures the map, adds both markers and opens
 * the lot's info window. onMapLoaded then moves the camera so both points fit on screen. Each
 * lifecycle call of the activity is forwarded to the MapView. getInfoWindow supplies the popup
 * view and shows the marker title in the theme color.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.eltario.dfnapp.R;

import java.util.HashMap;

/**
 * 停车场在地图中显示
 */
public class ParkPlaceShowInMapActivity extends DfnSherlockActivity implements InfoWindowAdapter,
			OnMapLoadedListener,
			OnMarkerClickListener {

	private ActionBar actionBar;

	private MapView mapView;
	private AMap aMap;
	private Marker selfMarker;
	private Marker parkMarker;
	private PoiItem parkItem;

	// 当前位置
	private LatLng currentPosition;
	// 停车场位置
	private LatLng parkPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parkplacemap_activity);

		// 设置ActionBar
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.parkplaceinmap_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs the activity's lifecycle calls, starting here with the saved state;
		// onResume, onPause, onSaveInstanceState and onDestroy below forward the rest.
		mapView.onCreate(savedInstanceState);
		// aMap is null on each fresh onCreate, so zoom controls, the compass and this activity's
		// three listeners are set up once per instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			UiSettings settings = aMap.getUiSettings();
			settings.setZoomControlsEnabled(true);
			settings.setCompassEnabled(true);
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
		}

		// The extra is a HashMap holding a PoiItem under "parkinfo" and a LatLng under
		// "current_position". The lot's LatLonPoint is then converted into a map LatLng.
		if(getIntent().getExtras().getSerializable("intentextra_nametag") != null){
			@SuppressWarnings("unchecked")
			HashMap<String, Object> mapData = (HashMap<String, Object>)getIntent().getExtras().getSerializable("intentextra_nametag");
			parkItem = (PoiItem)mapData.get("parkinfo");
			currentPosition = (LatLng)mapData.get("current_position");
			LatLonPoint point = parkItem.getLatLonPoint();
			parkPosition = new LatLng(point.getLatitude(), point.getLongitude());
		}

		MarkerOptions selfOptions = new MarkerOptions();
		selfOptions.title("您的位置");
		selfOptions.position(currentPosition);
		selfOptions.perspective(true);
		selfOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.point6));
		// The user's marker uses the point6 icon, and the lot's marker below uses maptag, so the
		// two can be told apart.
		selfMarker = aMap.addMarker(selfOptions);

		MarkerOptions parkOption = new MarkerOptions();
		parkOption.title(parkItem.getTitle());
		parkOption.position(parkPosition);
		parkOption.perspective(true);
		parkOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.maptag));
		parkMarker = aMap.addMarker(parkOption);

		// Opens the lot's popup right away; the map draws it through getInfoWindow below.
		parkMarker.showInfoWindow();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}


	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}


	@Override
	public void onMapLoaded() {
		// Runs after the map has loaded. It builds the smallest bounds that hold both points and
		// moves the camera to fit them, with 100 passed as padding.
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
	    boundsBuilder.include(currentPosition);
	    boundsBuilder.include(parkPosition);
	    LatLngBounds bounds = boundsBuilder.build();
	    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
	}


	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false means the click is not consumed, so the map still runs its default
		// marker behavior.
		return false;
	}


	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated, with no parent, on every call.
		View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);

		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		// A null title gives empty text. Otherwise the whole title is colored with themered and
		// shown at size 15.
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
				int textColor = getResources().getColor(R.color.themered);
			titleText.setSpan(new ForegroundColorSpan(textColor), 0, titleText.length(), 0);
			titleUi.setTextSize(15f);
			titleUi.setText(titleText);
		} else {
			titleUi.setText("");
		}
		return view;
	}


	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}
}
