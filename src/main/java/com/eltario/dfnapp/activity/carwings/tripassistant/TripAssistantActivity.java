/*
 * Runs a trip-planning map screen. It takes one location fix to center the map and learn the
 * province, city and city code. It then collects candidate places from keyword or nearby search
 * results returned through onActivityResult, from a long press resolved by reverse geocoding, or
 * from a saved route picked in a list. Each candidate marker's info window can make it the
 * destination (count 2) or one of up to five ranked pass stations (count 1), stored as RankedInfo
 * entries in routePoints. getSherlock rebuilds the map from routePoints and refills boundsBuilder,
 * so each path that adds a marker calls it first and then fits the camera to the built bounds.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLongClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.DestinationRoadAdapter;
import com.eltario.dfnapp.dial.CallClickListener;
import com.eltario.dfnapp.dialog.GenericDialog;
import com.eltario.dfnapp.dialog.ItemSelectListener;
import com.eltario.dfnapp.dialog.SearchListDialog;
import com.eltario.dfnapp.model.GroupItem;
import com.eltario.dfnapp.model.RankedInfo;
import com.eltario.dfnapp.model.SystemSettings;
import com.eltario.dfnapp.util.MapUtils;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TripAssistantActivity extends DfnSherlockActivity implements
		View.OnClickListener, AMapLocationListener, InfoWindowAdapter,
		OnMapClickListener, OnMapLongClickListener, OnMarkerClickListener,
		LocationSource, OnGeocodeSearchListener, ItemSelectListener {

	private ActionBar actionBar;

	/**
	 * Labels for the road-weight spinner; their order fixes the position index the spinner's
	 * listener receives.
	 */
	private String[] roadWeightOptions = { "不走高速", "最少时间", "最短路径" };

	private MapView mapView;

	private AMap aMap;

	private LocationManagerProxy locationManager;

	/**
	 * Filled by onLocationChanged; cityCode stays blank until a fix arrives with extras, and while
	 * it is blank searches and long presses are refused with a location timeout toast.
	 */
	private String province = "";

	private String city = "";

	private String cityCode = "";

	/**
	 * 0.0 means no fix yet; getSherlock leaves the own position out of the bounds while either
	 * coordinate is still 0.0.
	 */
	private Double latitude = 0.0;

	private Double longitude = 0.0;

	/**
	 * Last fix from the location provider, replayed to the map's location listener by getSherlock
	 * after aMap.clear() wipes the map.
	 */
	private AMapLocation lastLocation;

	/**
	 * Supplied by the map through activate; it is the map's own-location layer that receives each
	 * fix.
	 */
	private LocationSource.OnLocationChangedListener locationChangedListener;

	TextView searchEditText;
	Button poiButton;
	Button favouriteButton;
	private GenericDialog confirmDialog;

	/**
	 * Shared bounds accumulator: onLocationChanged resets it to the own position, getSherlock
	 * creates it if missing and adds each route point, and callers add their new marker before
	 * build() to fit the camera.
	 */
	LatLngBounds.Builder boundsBuilder = null;
	private Button resetRoadsButton;
	private Button sendToCarwingsButton;
	LinearLayout mapControl;
	/**
	 * Every marker added here, so onMapClick can hide all info windows.
	 */
	private ArrayList markers = new ArrayList<Marker>();
	/**
	 * RankedInfo entries of the current route: count 2 is the destination, count 1 a pass station
	 * whose rank 1 to 5 picks its lettered icon; onItemClick replaces the whole list.
	 */
	ArrayList routePoints = new ArrayList<RankedInfo>();
	SearchListDialog roadDialog;
	/**
	 * Pass stations added through info windows; its value after incrementing becomes the new
	 * station's rank.
	 */
	int passStationCount = 0;

	/**
	 * Together with passStationCount >= 5 this marks the route as full and blocks the search and
	 * nearby buttons.
	 */
	private boolean hasDestination = false;
	/**
	 * Name of the saved route loaded by onItemClick, shown in the send dialog once the nearby
	 * button is disabled.
	 */
	private String routeName = "";
	private FrameLayout frameLayout;

	/**
	 * Coordinate of the last long press, read back in onRegeocodeSearched because the asynchronous
	 * result is placed at this point.
	 */
	private LatLonPoint longPressPoint;

	private GeocodeSearch geocodeSearch;
	private Button roadsButton;
	Spinner roadWeightSpinner;
	Handler handler = new ViewVisibilityHandler(this);

	// Clears the map, redraws the own location and every route point, and
	// collects their positions into the bounds builder.
	final void getSherlock() {
		// Clearing removes every marker and the own-location display, so both are redrawn below
		// from lastLocation and routePoints.
		aMap.clear();
		if (boundsBuilder == null) {
			boundsBuilder = new LatLngBounds.Builder();
		}

		// Both coordinates must be nonzero; a fix exactly on the equator or the prime meridian is
		// also left out.
		if (latitude != 0.0 && longitude != 0.0) {
			LatLng myLatLng = new LatLng(latitude, longitude);
			boundsBuilder.include(myLatLng);
		}

		// The style is set again because aMap.clear() drops the own-location display; these values
		// match onCreate.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(R.color.qichenbtn_text);
		myLocationStyle.radiusFillColor(R.color.qichenbtn_text);
		myLocationStyle.strokeWidth(0.1f);
		aMap.setMyLocationStyle(myLocationStyle);
		locationChangedListener.onLocationChanged(lastLocation);
		// Turns the own-location icon to the current camera bearing so it stays aligned after the
		// redraw.
		float bearing = aMap.getCameraPosition().bearing;
		aMap.setMyLocationRotateAngle(bearing);

		for (RankedInfo rankedInfo : (ArrayList<RankedInfo>) routePoints) {
			double poiLatitude = rankedInfo.getLatitude();
			double poiLongitude = rankedInfo.getLongitude();
			LatLonPoint destinationPoint = new LatLonPoint(poiLatitude,
					poiLongitude);
			LatLng destinationLatLng = new LatLng(
					destinationPoint.getLatitude(),
					destinationPoint.getLongitude());
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(destinationLatLng);
			// Title carries the code and the snippet "title/category", the same pair the
			// setasdestination and setaspassstation cases store, so a redraw gives the same
			// snippet; getInfoWindow shows the title part as the address and the category part as
			// the phone.
			markerOptions.title(rankedInfo.getCode());
			markerOptions.snippet(rankedInfo.getTitle() + "/" + rankedInfo.getCategory());
			markerOptions.position(destinationLatLng);
			markerOptions.perspective(true);
			// Count 2 gets the destination icon; count 1 with rank 1 to 5 gets icons a to e; any
			// other count or rank keeps the default marker icon.
			if (rankedInfo.getCount() == 2) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_destination));
			} else if (rankedInfo.getCount() == 1) {
				if (rankedInfo.getRank() == 1) {
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_passstation_a));
				} else if (rankedInfo.getRank() == 2) {
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_passstation_b));
				} else if (rankedInfo.getRank() == 3) {
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_passstation_c));
				} else if (rankedInfo.getRank() == 4) {
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_passstation_d));
				} else if (rankedInfo.getRank() == 5) {
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_passstation_e));
				}
			}
			Marker marker = aMap.addMarker(markerOptions);
			marker.setPosition(MapUtils.toLatLng(destinationPoint));
			marker.showInfoWindow();
			markers.add(marker);
			// Every route point widens the bounds, so a later build() frames the whole route.
			boundsBuilder.include(destinationLatLng);
		}
	}

	// 清空路线后重置：目的地和经过地计数归零，重画地图
	final void resetRouteView() {
		// routePoints is not emptied here; getSherlock redraws whatever the list still holds.
		hasDestination = false;
		passStationCount = 0;
		getSherlock();
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		// Help item shown on the action bar with its text; handleMenuItem handles its id.
		MenuItem menuItem = menu.add(Menu.NONE, R.id.action_bar_help,
				Menu.NONE, R.string.action_bar_help);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		// Home closes the screen; help opens the help activity with the slide-in animation; true
		// is returned for every item, unknown ids included.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_bar_help:
			Intent intent = new Intent();
			intent.setClass(this, CarwingsHelpSettingDirectActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void activate(
			LocationSource.OnLocationChangedListener onLocationChangedListener) {
		// The map calls this after setLocationSource and setMyLocationEnabled in onCreate; the
		// null check stops a repeated call from registering a second proxy.
		locationChangedListener = onLocationChangedListener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// Updates from the "lbs" provider at most every 5000 ms or after 10 m of movement,
			// delivered to onLocationChanged(AMapLocation).
			locationManager.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Stops updates and releases the proxy; nulling it lets the next activate build a new one.
		// Runs after the first usable fix, in onPause and in onDestroy.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Null here; the whole window comes from getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = getLayoutInflater().inflate(
				R.layout.tripassistant_info_window, null);
		String title = marker.getTitle();

		// Snippet "position/phone": "Main St/010-1;010-2" gives address "Main St" and phone
		// "010-1;010-2"; "Main St/" splits to one piece because String.split drops trailing empty
		// strings, so phone stays "--"; three or more pieces leave both lines at "--".
		String[] sn = marker.getSnippet().split("/");
		String savedPosition = "--";
		String savedPhone = "--";

		if (sn.length < 2 && sn.length > 0) {
			savedPosition = sn[0];
		} else if (sn.length == 2) {
			savedPosition = sn[0];
			savedPhone = sn[1];
		}

		TextView titleUi = (TextView) view.findViewById(R.id.name);
		TextView addrUi = (TextView) view.findViewById(R.id.addr);
		TextView phoneUi = (TextView) view.findViewById(R.id.phone);

		// Phone text is label plus numbers; the R.id.phone case in onClick drops its first three
		// characters, so the phone label must be exactly three characters long.
		if (title != null) {
			titleUi.setText(title);

			String addressLabel = getResources().getString(R.string.addr_lable);
			addrUi.setText(addressLabel + savedPosition);

			String phoneLabel = getResources().getString(R.string.phone_lable);
			phoneUi.setText(phoneLabel + savedPhone);

		}

		Button setAsDestination = (Button) view
				.findViewById(R.id.setasdestination);
		Button setAsPassstation = (Button) view
				.findViewById(R.id.setaspassstation);

		// A missing or unparsable NAVI_VERSION leaves 0 and hides the pass-station button; "1.4"
		// hides it, "1.5" shows it.
		HashMap<String, Object> config = application.getPersonalInfo();
		double naviVersion = 0;
		try {
			naviVersion = Double.parseDouble(config.get("NAVI_VERSION")
					.toString());
		} catch (Exception e) {
			Logger.e("TripAssistantActivity", e.toString());
		}

		if (naviVersion < 1.5) {
			setAsPassstation.setVisibility(View.GONE);
		}

		// The marker rides on both buttons' tags so onClick knows which marker was chosen.
		setAsDestination.setTag(marker);
		setAsPassstation.setTag(marker);

		setAsDestination.setOnClickListener(this);
		setAsPassstation.setOnClickListener(this);
		// A fresh view is inflated per call, so listeners are attached each time the window is
		// built.
		phoneUi.setOnClickListener(this);

		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle bundle;
			LatLonPoint destinationPoint;
			LatLng destinationLatLng;
			MarkerOptions markerOptions;
			Marker marker;
			LatLngBounds bounds;
			switch (resultCode) {
			// Result code 22 carries a HashMap under "intentextra_nametag" with latitude,
			// longitude, title, position and phone; getSherlock runs first, so earlier candidates
			// not yet in routePoints are removed from the map.
			case 22:
				getSherlock();
				bundle = data.getExtras();
				HashMap<String, Object> latlngAddr = (HashMap<String, Object>) bundle
						.getSerializable("intentextra_nametag");
				double poiLatitude = Double.parseDouble(latlngAddr
						.get("latitude").toString());
				double poiLongitude = Double.parseDouble(latlngAddr.get(
						"longitude").toString());
				destinationPoint = new LatLonPoint(poiLatitude, poiLongitude);
				destinationLatLng = new LatLng(destinationPoint.getLatitude(),
						destinationPoint.getLongitude());
				markerOptions = new MarkerOptions();
				markerOptions.position(destinationLatLng);
				markerOptions.title(latlngAddr.get("title").toString());
				// Stored as "position/phone" to match the split in getInfoWindow.
				markerOptions.snippet(latlngAddr.get("position").toString()
						+ "/" + latlngAddr.get("phone").toString());
				markerOptions.position(destinationLatLng);
				markerOptions.perspective(true);
				// The n icon marks a candidate that is not yet destination or pass station.
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_passstation_n));
				marker = aMap.addMarker(markerOptions);
				marker.setPosition(MapUtils.toLatLng(destinationPoint));
				marker.showInfoWindow();
				markers.add(marker);
				// The new point is included before build(), so the bounds cover at least this
				// marker; 15 is the padding around them.
				boundsBuilder.include(destinationLatLng);
				bounds = boundsBuilder.build();
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						15));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int currentTextViewId = v.getId();
		Marker marker;
		switch (currentTextViewId) {
		case R.id.search_et:
			// The route is full once a destination exists and five pass stations are set.
			if (hasDestination && passStationCount >= 5) {
				Navigator.showToastResource(this,
						R.string.setdestinationfullerror);
			} else {
				if (StringUtils.isBlank(cityCode)) {
					Navigator.showToastResource(this,
							R.string.locationcitytimeoutaccesserror);
				} else {
					Intent intent = new Intent();
					// Search context passed as a serializable map under "intentextra_nametag"; the
					// chosen place comes back through onActivityResult with request code 0.
					HashMap<String, Object> args = new HashMap<String, Object>();
					args.put("province_name", province);
					args.put("city_name", city);
					args.put("city_code", cityCode);
					args.put("geoLat", latitude);
					args.put("geoLng", longitude);
					intent.putExtra("intentextra_nametag", args);
					intent.setClass(this, PoiKeyWordSearchActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
				}
			}
			break;
		case R.id.roads_btn:
			// Both login and a navi id are required; otherwise the same not-a-user toast as the
			// send and favourite buttons appears.
			if (application.isLoggedIn() && application.hasNaviId()) {
				executeTask(new FetchDestinationsTask(this));
			} else {
				Navigator.showToastResource(this, R.string.notcarwingsusererror);
			}
			break;
		case R.id.poi_btn:
			if (hasDestination && passStationCount >= 5) {
				Navigator.showToastResource(this,
						R.string.setdestinationfullerror);
			} else {
				if (StringUtils.isBlank(cityCode)) {
					Navigator.showToastResource(this,
							R.string.locationcitytimeoutaccesserror);
				} else {
					Intent intent = new Intent();
					HashMap<String, Object> args = new HashMap<String, Object>();
					args.put("province_name", province);
					args.put("city_name", city);
					args.put("city_code", cityCode);
					args.put("geoLat", latitude);
					args.put("geoLng", longitude);
					intent.putExtra("intentextra_nametag", args);
					intent.setClass(this, PoiAroundSearchFragmentActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
				}
			}
			break;
		case R.id.resetroads_btn:
			// Confirmation before clearing; ClearRoutesConfirmListener handles the confirm button
			// and DismissDialogListener the cancel button.
			confirmDialog = GenericDialog.showWithButtons(this, "重置路线",
					"是否删除本次所设置的路线？", "确认",
					new ClearRoutesConfirmListener(this), "取消",
					new DismissDialogListener(this));
			confirmDialog.show();
			break;
		case R.id.sendtocarwings_btn:
			if (application.isLoggedIn() && application.hasNaviId()) {
				if (!(MapUtils.hasSpecialItem(routePoints))) {
					Navigator.showToastResource(this, R.string.nodestinationerror);
				} else {
					roadDialog = new SearchListDialog(this);
					roadDialog.setTitle(R.string.currentroad_title);
					roadDialog.setTitleLineVisibility(View.GONE);
					// The nearby button is disabled only by onItemClick, so an enabled button
					// means the route was built here and is named after its destination's code; if
					// several entries have count 2 the last one wins, and a code over 20
					// characters leaves the name unset.
					if (poiButton.isEnabled()) {
						String destination = "";
						for (RankedInfo e : (ArrayList<RankedInfo>) routePoints) {
							if (2 == e
									.getCount()) {
								destination = e.getCode();
							}
						}
						if (destination.length() <= 20) {
							roadDialog.setRoadName(destination);
						}
					} else {
						roadDialog.setRoadName(routeName);
					}
					// Points are passed through MapUtils.sortItems before display.
					roadDialog.setAdapter(new DestinationRoadAdapter(this,
							MapUtils.sortItems(routePoints)));
					roadDialog.setButtons("确定", new SendRouteClickListener(this),
							"取消", new DismissRoadDialogListener(this));
					roadDialog.show();
				}
			} else {
				Navigator.showToastResource(this, R.string.notcarwingsusererror);
			}
			break;
		// Same gating and dialog as sending, but the confirm button uses
		// CollectRouteClickListener; this button is disabled after a saved route loads, so the
		// destination code is always used as the name.
		case R.id.favourite_btn:
			if (application.isLoggedIn() && application.hasNaviId()) {
				if (!(MapUtils.hasSpecialItem(routePoints))) {
					Navigator.showToastResource(this, R.string.nodestinationerror);
				} else {
					roadDialog = new SearchListDialog(this);
					roadDialog.setTitle(R.string.currentroad_title);
					String destination = "";
					for (RankedInfo e : (ArrayList<RankedInfo>) routePoints) {
						if (2 == e
								.getCount()) {
							destination = e.getCode();
						}
					}
					if (destination.length() <= 20) {
						roadDialog.setRoadName(destination);
					}
					roadDialog.setTitleLineVisibility(View.GONE);
					roadDialog.setAdapter(new DestinationRoadAdapter(this,
							MapUtils.sortItems(routePoints)));
					roadDialog.setButtons("确定", new CollectRouteClickListener(
							this), "取消", new CancelRoadDialogListener(this));
					roadDialog.show();
				}
			} else {
				Navigator.showToastResource(this, R.string.notcarwingsusererror);
			}
			break;
		case R.id.phone:
			String phoneRawText = ((TextView) v).getText().toString();
			// "--" is the placeholder when a place has no phone, and then tapping does nothing.
			if (!phoneRawText.contains("--")) {
				// skip the label in front of the numbers
				phoneRawText = phoneRawText.substring(3, phoneRawText.length());
				// Several numbers are separated by ';': "010-1;010-2" after the label gives two
				// choices, with the first preselected.
				String[] phones = phoneRawText.split(";");
				AlertDialog.Builder calDialog;
				calDialog = new AlertDialog.Builder(this);
				calDialog.setTitle(R.string.poistationcalldiaog_title);
				calDialog.setSingleChoiceItems(phones, 0,
						new CallClickListener(this, phones));
				calDialog.create().show();
			}
			break;
		case R.id.setasdestination:
			marker = (Marker) v.getTag();
			// Only one destination is allowed; a second one is refused before the marker is
			// checked.
			if (MapUtils.hasSpecialItem(routePoints)) {
				// 不能够进行替换
				Navigator.showToastResource(this, R.string.resetdestinationerror);
			} else {
				if (MapUtils.containsMarker(marker, routePoints)) {
					if (MapUtils.getTypeAtMarker(marker,
							routePoints) == 2) {
						// 不能够进行重新设置目的地
						Navigator.showToastResource(TripAssistantActivity.this,
								R.string.resetdestinationerror);
					} else if (MapUtils.getTypeAtMarker(marker,
							routePoints) == 1) {
						// 不能够进行从经过地转为目的地
						Navigator.showToastResource(TripAssistantActivity.this,
								R.string.setpassstationtodestinationerror);
					}
				} else {
					// Snippet pieces become title and category, so the snippet getSherlock builds
					// later matches this marker's; a candidate with position "A" and phone "B" is
					// stored as title "A", category "B".
					String[] sn = marker.getSnippet().split("/");
					RankedInfo currentItem = new RankedInfo();
					currentItem.setCode(marker.getTitle());
					currentItem.setTitle(sn[0]);
					currentItem.setCount(2);
					currentItem.setLatitude(marker.getPosition().latitude);
					currentItem.setLongitude(marker.getPosition().longitude);
					// Rank 6 is one above the highest pass-station rank of 5.
					currentItem.setRank(6);
					currentItem.setLevel(0);

					if (sn.length == 2) {
						currentItem.setCategory(sn[1]);
					} else {
						currentItem.setCategory("--");
					}
					routePoints.add(currentItem);
					hasDestination = true;
					marker.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_destination));
					// Message 1 to the visibility handler after the route gains its destination,
					// the same signal onItemClick sends after loading a route.
					handler.sendEmptyMessage(1);
				}
			}
			// The info window is hidden on every branch, including the refused ones.
			marker.hideInfoWindow();
			break;
		case R.id.setaspassstation:
			marker = (Marker) v.getTag();
			// A marker already in the route cannot change role: a destination or pass station gets
			// its own error toast.
			if (MapUtils.containsMarker(marker, routePoints)) {
				if (MapUtils.getTypeAtMarker(marker,
						routePoints) == 2) {
					// 不能够进行从目的地转换为经过地
					Navigator.showToastResource(this,
							R.string.setdestinationtopassstationerror);
				} else if (MapUtils.getTypeAtMarker(marker,
						routePoints) == 1) {
					// 不能够进行重新设置
					Navigator.showToastResource(this,
							R.string.resetpassstationerror);
				}
			} else {
				// Incremented before the check: the first five additions get ranks 1 to 5, and a
				// sixth attempt makes it 6 and is refused.
				passStationCount++;
				if (passStationCount > 5) {
					Navigator.showToastResource(TripAssistantActivity.this,
							R.string.setpassstationtoolongerror);
				} else {
					String[] sn = marker.getSnippet().split("/");
					RankedInfo currentItem = new RankedInfo();
					currentItem.setCode(marker.getTitle());
					currentItem.setTitle(sn[0]);
					currentItem.setCount(1);
					currentItem.setLatitude(marker.getPosition().latitude);
					currentItem.setLongitude(marker.getPosition().longitude);
					currentItem.setRank(passStationCount);
					currentItem.setLevel(0);
					if (sn.length == 2) {
						currentItem.setCategory(sn[1]);
					} else {
						currentItem.setCategory("--");
					}

					routePoints.add(currentItem);
					marker.setObject(2);
					marker.hideInfoWindow();
					// Icon letter follows the rank, matching the icons getSherlock draws for ranks
					// 1 to 5.
					switch (passStationCount) {
					case 1:
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_passstation_a));
						break;
					case 2:
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_passstation_b));
						break;
					case 3:
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_passstation_c));
						break;
					case 4:
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_passstation_d));
						break;
					case 5:
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_passstation_e));
						break;
					default:
						break;
					}
				}
			}
			marker.hideInfoWindow();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tripassistant_activity);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.tripassistant);
		actionBar.setDisplayHomeAsUpEnabled(true);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs each lifecycle call forwarded; onPause, onResume, onDestroy and
		// onSaveInstanceState do the same below.
		mapView.onCreate(savedInstanceState);
		// 获取地图对象
		if (aMap == null) {
			aMap = mapView.getMap();
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle
					.myLocationIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.location_marker));
			myLocationStyle.strokeColor(R.color.qichenbtn_text);
			myLocationStyle.radiusFillColor(R.color.qichenbtn_text);
			myLocationStyle.strokeWidth(0.1f);
			aMap.setMyLocationStyle(myLocationStyle);

			// setLocationSource(this) with setMyLocationEnabled(true) makes the map call activate,
			// which starts location updates.
			aMap.setMyLocationRotateAngle(180);
			aMap.setLocationSource(this);
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			aMap.getUiSettings().setZoomControlsEnabled(true);
			aMap.getUiSettings().setCompassEnabled(true);
			aMap.setMyLocationEnabled(true);

			// This activity builds info windows and handles marker, map click and long-press
			// events.
			aMap.setInfoWindowAdapter(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnMapClickListener(this);
			aMap.setOnMapLongClickListener(this);
		}

		// A help flag of 0 in the stored settings makes Navigator show its dialog when the screen
		// opens.
		if (SystemSettings.getInstance(this).getTripAssistantHelpFlag() == 0) {
			Navigator.showWifiSettingsDialog(this);
		}

		geocodeSearch = new GeocodeSearch(this);

		searchEditText = (TextView) findViewById(R.id.search_et);
		roadsButton = (Button) findViewById(R.id.roads_btn);
		poiButton = (Button) findViewById(R.id.poi_btn);
		resetRoadsButton = (Button) findViewById(R.id.resetroads_btn);
		sendToCarwingsButton = (Button) findViewById(R.id.sendtocarwings_btn);
		favouriteButton = (Button) findViewById(R.id.favourite_btn);
		roadWeightSpinner = (Spinner) findViewById(R.id.roadweight_spinner);
		ArrayAdapter<String> roadWeightAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, roadWeightOptions);
		roadWeightAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roadWeightSpinner.setAdapter(roadWeightAdapter);

		frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		mapControl = (LinearLayout) findViewById(R.id.map_control);

		// Reverse-geocode results from long presses return to onRegeocodeSearched.
		geocodeSearch.setOnGeocodeSearchListener(this);
		searchEditText.setOnClickListener(this);
		roadsButton.setOnClickListener(this);
		poiButton.setOnClickListener(this);
		resetRoadsButton.setOnClickListener(this);
		sendToCarwingsButton.setOnClickListener(this);
		favouriteButton.setOnClickListener(this);
		roadWeightSpinner
				.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		deactivate();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public final void onItemClick(View view) {
		// The clicked row's pathname view carries the GroupItem of a saved route in its tag.
		TextView roadName = (TextView) view.findViewById(R.id.pathname);
		GroupItem groupItem = (GroupItem) roadName.getTag();
		routeName = groupItem.getPathName();
		routePoints = null;
		// The saved route's items replace the current route; hasDestination and passStationCount
		// are left as they were.
		routePoints = groupItem.getItems();
		getSherlock();

		// getSherlock has just added the route points to boundsBuilder, so the camera frames the
		// loaded route.
		LatLngBounds bounds = boundsBuilder.build();
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 15));
		// Keyword search, nearby search and saving are turned off while a saved route is shown;
		// the send dialog then uses routeName.
		searchEditText.setEnabled(false);
		poiButton.setEnabled(false);
		favouriteButton.setEnabled(false);
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Stored even when null, so getSherlock replays whatever arrived last.
		lastLocation = amapLocation;
		if (locationChangedListener != null && amapLocation != null) {
			locationChangedListener.onLocationChanged(amapLocation);
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);
			province = amapLocation.getProvince();
			city = amapLocation.getCity();
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();
			// A new builder holding only the own position, so points added before this fix no
			// longer count toward the bounds.
			boundsBuilder = new LatLngBounds.Builder();
			LatLng myLatLng = new LatLng(latitude, longitude);
			boundsBuilder.include(myLatLng);

			Bundle bundle = amapLocation.getExtras();
			if (bundle != null) {
				// The city code comes from the fix's extras; without extras it keeps its old value
				// and searches stay blocked until it is set.
				cityCode = bundle.getString("citycode");
			}

			LatLonPoint point = new LatLonPoint(latitude, longitude);
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					MapUtils.toLatLng(point), 18));
			// Only the first usable fix is used; updates stop right after centering at zoom 18.
			deactivate();
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		Marker marker;
		// Hides the info window of every marker in markers.
		for (Iterator i = markers.iterator(); i.hasNext();) {
			marker = (Marker) i.next();
			marker.hideInfoWindow();
		}
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		if (StringUtils.isBlank(cityCode)) {
			Navigator.showToastResource(this,
					R.string.locationcitytimeoutaccesserror);
		} else {
			double latitude = latLng.latitude;
			double longitude = latLng.longitude;
			longPressPoint = new LatLonPoint(latitude, longitude);
			// Looks up an address within 200 m of the pressed point, using the map's coordinate
			// system; the result arrives asynchronously in onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(longPressPoint, 200,
					GeocodeSearch.AMAP);
			geocodeSearch.getFromLocationAsyn(query);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		// Returning false leaves the map's own marker-click handling in effect after the window is
		// shown.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop while the screen is paused.
		deactivate();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int type) {
		// Code 0 takes the success path; 27 and 32 have their own toasts, and any other code is
		// shown after the generic error text.
		if (type == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Redrawing first removes earlier long-press or search candidates that were never
				// added to routePoints.
				getSherlock();
				double currentLongitude;
				double currentLatitude;
				String currentTitle;
				String currentSnippet;

				currentTitle = result.getRegeocodeAddress().getFormatAddress();
				currentSnippet = currentTitle + "附近";
				currentLatitude = longPressPoint.getLatitude();
				currentLongitude = longPressPoint.getLongitude();
				LatLng destinationLatLng = new LatLng(currentLatitude,
						currentLongitude);
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(destinationLatLng);
				markerOptions.title(currentTitle);
				// The address with a nearby suffix fills the position part and "--" the phone
				// part, so the window shows no phone and tapping it does nothing.
				markerOptions.snippet(currentSnippet + "/--");
				markerOptions.position(destinationLatLng);
				markerOptions.perspective(true);
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_passstation_n));
				Marker marker = aMap.addMarker(markerOptions);
				marker.setPosition(MapUtils.toLatLng(longPressPoint));
				marker.showInfoWindow();

				markers.add(marker);
				// The pressed point joins the bounds before build(), so the camera fits both it
				// and the route.
				boundsBuilder.include(destinationLatLng);
				LatLngBounds bounds = boundsBuilder.build();
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						15));

			} else {
				Navigator.showToastResource(this, R.string.no_result);
			}
		} else if (type == 27) {
			Navigator.showToastResource(this, R.string.network_error);
		} else if (type == 32) {
			Navigator.showToastResource(this, R.string.error_key);
		} else {
			Navigator.showToast(this, getString(R.string.error_other) + type);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map saves its own state into the same bundle.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
