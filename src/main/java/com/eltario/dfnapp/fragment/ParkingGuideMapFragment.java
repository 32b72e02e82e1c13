/*
 * Shows the user's position and a list of parking POIs as markers on a map, then zooms so they all
 * fit. Position and POIs come from the serialized argument map under "current_position" and
 * "lvPoiItemsData". loadData places the markers, onMapLoaded frames them, and getInfoWindow draws
 * each marker's popup. The MapView receives the fragment's lifecycle through the onCreate,
 * onPause, onResume, onSaveInstanceState and onDestroy overrides.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 停车引导地图查询fragment
 */
public final class ParkingGuideMapFragment extends BaseFragment implements InfoWindowAdapter, OnMapLoadedListener, OnMarkerClickListener {
	private MapView mapView;
	private AMap aMap;
	private Marker myLocationMarker;
	/**
	 * Raw list expected to hold PoiItem objects; each element is cast when markers and bounds are
	 * built.
	 */
	private ArrayList poiItems;
	private HashMap searchArguments;
	private LatLng currentPosition;

	public ParkingGuideMapFragment() {
	}

	private ParkingGuideMapFragment(DfnApplication application, Activity activity, Context context) {
		super(application, activity, context);
	}

	/**
	 * Uses the same argument layout as the list fragment: the HashMap is stored under
	 * "intentextra_nametag" and read back in onCreateView.
	 */
	public static ParkingGuideMapFragment newInstance(DfnApplication application, Activity activity, Context context, HashMap searchArguments) {
		ParkingGuideMapFragment parkingGuideMapFragment = new ParkingGuideMapFragment(application, activity, context);
		final Bundle args = new Bundle();
		args.putSerializable("intentextra_nametag", searchArguments);
		parkingGuideMapFragment.setArguments(args);
		return parkingGuideMapFragment;
	}

	@Override
	protected final void initViews() {
		// The null check ensures the map is configured, and this fragment registered as
		// map-loaded, marker-click and info-window handler, only once per instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(true);
			aMap.getUiSettings().setCompassEnabled(true);
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
		}
	}

	@Override
	protected final void bindListeners() {
	}

	@Override
	protected final void loadData() {
		// The user marker is added first with its own icon and its info window opened at once. One
		// marker per POI follows, each with a shared icon and the POI's title.
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("您的位置");
		markerOptions.position(currentPosition);
		markerOptions.perspective(true);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.point6));
		myLocationMarker = aMap.addMarker(markerOptions);
		myLocationMarker.showInfoWindow();

		for (Object object : poiItems) {
			PoiItem item = (PoiItem) object;
			LatLonPoint latLonPoint = item.getLatLonPoint();
			LatLng position = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
			markerOptions = new MarkerOptions();
			markerOptions.title(item.getTitle());
			markerOptions.position(position);
			markerOptions.perspective(true);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.maptag));
			aMap.addMarker(markerOptions);
		}

	}

	@Override
	public final View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Returning a view here replaces the whole default popup, which is why getInfoContents can
	 * return null.
	 */
	@Override
	public final View getInfoWindow(Marker marker) {
		View view = activity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		// The title is drawn in the theme red at size 15; a marker without a title gets an empty
		// label.
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			int color = getResources().getColor(R.color.themered);
			titleText.setSpan(new ForegroundColorSpan(color), 0, titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		return view;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.parkingguidemap_fragment, container, false);
		searchArguments = (HashMap) this.getArguments().getSerializable("intentextra_nametag");
		poiItems = (ArrayList) searchArguments.get("lvPoiItemsData");
		currentPosition = (LatLng) searchArguments.get("current_position");
		mapView = (MapView) findView(R.id.map);
		// MapView must receive onCreate with the saved state before its map is used; the lifecycle
		// overrides below keep it in step with the fragment.
		mapView.onCreate(savedInstanceState);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public final void onMapLoaded() {
		// The bounds cover the user position plus every POI, and the 50-pixel padding keeps edge
		// markers off the screen border.
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		boundsBuilder.include(currentPosition);
		for (Object object : poiItems) {
			PoiItem item = (PoiItem) object;
			LatLonPoint latLonPoint = item.getLatLonPoint();
			boundsBuilder.include(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
		}
		LatLngBounds bounds = boundsBuilder.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public final void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

}
