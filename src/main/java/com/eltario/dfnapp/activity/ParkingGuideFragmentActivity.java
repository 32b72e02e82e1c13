/*
 * Finds the user's location with AMap's location service, then shows nearby parking as a list
 * fragment, with a menu option to switch to a map fragment. onCreate shows a loading fragment,
 * requests location updates and posts this activity as a Runnable to fire 12 seconds later as a
 * timeout. The first non-null location stores the province, city, city code and coordinates, stops
 * updates and replaces the loading fragment with ParkingGuideListFragment. If run fires while no
 * location has arrived, it shows a timeout toast chosen by network type, stops locating and
 * finishes. The two menu items are kept with opposite visibility.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.fragment.BaseFragment;
import com.eltario.dfnapp.fragment.LoadingFragment;
import com.eltario.dfnapp.fragment.ParkingGuideListFragment;
import com.eltario.dfnapp.fragment.ParkingGuideMapFragment;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

public class ParkingGuideFragmentActivity extends SherlockFragmentActivity implements
		AMapLocationListener, Runnable {

	private ActionBar actionBar;

	private Menu optionsMenu;

	private LoadingFragment poiFragment;
	/**
	 * Holds the ParkingGuideListFragment created once a location arrives. It stays null until
	 * then, which the map menu item checks.
	 */
	private ParkingGuideListFragment mapFragment;
	/**
	 * Holds the ParkingGuideMapFragment that is added when switching to map mode and removed when
	 * switching back.
	 */
	private ParkingGuideMapFragment listFragment;

	private DfnApplication app;

	// 定位
	private LocationManagerProxy locationManager = null;
	/**
	 * Set by the first non-null location callback; run treats a null value here as a timeout.
	 */
	private AMapLocation location;

	// Handler类，针对于定位
	private Handler handler = new Handler();

	// 当前所在位置信息
	private String province = null;
	private String city = null;
	private String cityCode = null;// 城市代码

	// 当前位置经纬度
	private LatLng currentPosition = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poiaroundsearchfragment_activity);

		// 设置ActionBar
		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.parkingguide_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		app = (DfnApplication) getApplication();

		// 设置默认首页
		poiFragment = LoadingFragment.newInstance(app, this, this);
		showFragment(poiFragment);

		// 初始化定位
		locationManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates with 5000 ms and 10 m as the minimum time and
		// distance, and delivers them to this activity.
		locationManager.requestLocationUpdates("lbs", 5000, 10, this);

		// 设置定位超时 12秒
		handler.postDelayed(this, 12000);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuItem ivFreeSpace = menu.add(Menu.NONE, R.id.action_bar_switch_tomap, 0,
				R.string.switchtomapmode);
		ivFreeSpace.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem ivTotalSpace = menu.add(Menu.NONE, R.id.action_bar_switch_tolist, 1,
				R.string.switchtolistmode);
		ivTotalSpace.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// Map mode is offered first and list mode is hidden; each switch in onOptionsItemSelected
		// swaps the two.
		menu.findItem(R.id.action_bar_switch_tomap).setVisible(true);
		menu.findItem(R.id.action_bar_switch_tolist).setVisible(false);

		// The menu is kept so onOptionsItemSelected can swap item visibility later.
		optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		// The transaction is begun for every item but committed only in the two switch cases.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

		switch (item.getItemId()) {

		case android.R.id.home:
			this.finish();
			break;

		// 切换到地图模式
		case R.id.action_bar_switch_tomap:

			// Before a location arrives there is no list fragment, so a toast asks the user to
			// wait and the menu stays as it is.
			if (mapFragment == null) {
				Navigator.showToastResource(this, R.string.locatingwaitinghint);
				return super.onOptionsItemSelected(item);
			}

			optionsMenu.findItem(R.id.action_bar_switch_tomap).setVisible(false);
			optionsMenu.findItem(R.id.action_bar_switch_tolist).setVisible(true);

			// 创建到达地图模式
			ArrayList lvPoiItemsData = mapFragment.getPoiItems();

			HashMap<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("lvPoiItemsData", lvPoiItemsData);
			mapData.put("current_position", currentPosition);

			listFragment = ParkingGuideMapFragment.newInstance(app, this, this, mapData);
			// add places the map fragment on top in center_frame, so the list fragment stays
			// underneath with its state intact.
			transaction.add(R.id.center_frame, listFragment).commit();

			break;

		// 切换到车位列表模式
		case R.id.action_bar_switch_tolist:
			optionsMenu.findItem(R.id.action_bar_switch_tomap).setVisible(true);
			optionsMenu.findItem(R.id.action_bar_switch_tolist).setVisible(false);
			// Shows the list fragment again and removes the map fragment that was laid over it.
			transaction.show(mapFragment);
			transaction.remove(listFragment);
			transaction.commit();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 轻量级的定位就不用实现
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// A null location counts as failure: the timeout toast is shown, locating stops and the
		// screen closes.
		if (amapLocation != null) {
			location = amapLocation;
			// 省
			province = amapLocation.getProvince();
			// 市
			city = amapLocation.getCity();
			// 城市代码
			cityCode = amapLocation.getCityCode();

			currentPosition = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

			// 停止定位
			stopLocation();

			HashMap<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("province_name", province);
			mapData.put("city_name", city);
			mapData.put("city_code", cityCode);
			mapData.put("current_position", currentPosition);

			// 显示车位列表
			mapFragment = ParkingGuideListFragment.newInstance(app, this, this, mapData);
			// replace swaps out the loading fragment shown in onCreate.
			showFragment(mapFragment);
		}else {
			Navigator.showToastResource(this, R.string.parkingguid_locationtimeouterror);
			stopLocation();
			finish();
		}
	}


	@Override
	public void onProviderDisabled(String arg0) {

	}


	@Override
	public void onProviderEnabled(String arg0) {

	}


	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 销毁定位
		stopLocation();
	}


	/**
	 * 显示响应的Fragment
	 * @param fragment
	 */
	private void showFragment(BaseFragment fragment){
		// commitAllowingStateLoss lets this commit go ahead even after the activity has saved its
		// state, for example when a location callback arrives late; this change may then be lost
		// if the state is restored.
		getSupportFragmentManager().beginTransaction()
		  .replace(R.id.center_frame, fragment)
		  .commitAllowingStateLoss();
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation(){
		// This can run from the location callback, the timeout and onDestroy. After the first call
		// the field is null, so later calls only repeat the assignment.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	@Override
	public void run() {
		if (location == null) {
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager tm  =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// True only when the active network is mobile and the telephony service reports LTE;
			// in that case a separate timeout message is shown.
			boolean isConnected = activeNetwork != null &&

			activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE &&

			tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;

			if (isConnected) {
				Navigator.showToastResource(this, R.string.parkingguid_location_lte_timeout_error);
			}else {
				Navigator.showToastResource(this, R.string.parkingguid_locationtimeouterror);
			}

			stopLocation();
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied on every finish, including the timeout, a failed location
		// and the home item.
		overridePendingTransition(R.anim.swip_stay, R.anim.swip_out);
	}
}
