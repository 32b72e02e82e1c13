/*
 * Charging-pile list screen that first tries to locate the user through the AMap network provider
 * and then loads piles for the city it finds. A 12-second delayed run() acts as a timeout, but
 * only if no location has been stored by then. Whenever a result or the timeout decides the city,
 * startLoadTask starts a ChargePilesTask and getSherlock() stops further location updates. Later
 * loads come from the city picker (result code 24 in onActivityResult) or from the search button.
 * Each load sends either a city or a station name, and every task gets the same list view, adapter
 * and items list.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.ChargePileAdapter;
import com.eltario.dfnapp.task.ChargePilesTask;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 充电桩信息界面
 * */
public class ChargePileActivity extends DfnSherlockActivity implements
		View.OnClickListener,AMapLocationListener {
	private View contentView;
	com.eltario.dfnapp.adapter.ChargePileAdapter adapter;
	private PullToRefreshListView listView;
	private View footerView;
	/**
	 * Shared between the adapter and each ChargePilesTask, and final, so both always refer to the
	 * same list object.
	 */
	private final ArrayList items = new ArrayList();
	private EditText searchEdit;
	private Button searchButton;
	/**
	 * 地理定位
	 * */
	private LocationManagerProxy locationManager = null;
	/**
	 * Non-null only after a successful fix; run() checks it to decide whether the timeout still
	 * applies.
	 */
	private AMapLocation location = null;
	private TextView locationHint;
	private Handler handler = new Handler();
	/**
	 * 加载状态
	 * */
	private int loadState = 0;
	/**
	 * 省份
	 * */
	private String province = null;
	public static int pageCount = 0;
	/**
	 * city
	 * */
	private String cityName;
	Context context;
	/**
	 * action bar
	 * */
	private ActionBar actionBar;
	/**
	 * Stored by populateMenu; setCityTitle depends on it, so titles can only change after the menu
	 * has been built.
	 */
	private Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.charge_pile_activity, null);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(contentView);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.charge_piles_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		context = this;

		listView = (PullToRefreshListView) contentView
				.findViewById(R.id.lv_chargePiles);
		
		adapter = new ChargePileAdapter(ChargePileActivity.this, items);
		listView.setAdapter(adapter);
		// Pull-to-refresh gestures are turned off; reloading happens only through location, the
		// city picker or search.
		listView.setMode(Mode.DISABLED);
		listView.setOnItemClickListener(new ChargePileItemClickListener(this));

		searchEdit = (EditText) findViewById(R.id.search_condition);
		searchButton = (Button) findViewById(R.id.searchbtn);
		locationHint = (TextView) findViewById(R.id.locationhints);
		searchButton.setOnClickListener(this);
		
		// 首先取得定位
		this.showProgress(R.string.locationing);
		locationManager = LocationManagerProxy.getInstance(this);
		// Asks for network-based fixes at most every 5000 ms or every 10 m of movement; results
		// arrive in onLocationChanged(AMapLocation).
		locationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork,
				5000, 10, this);
		// Posts this activity as a Runnable so run() fires after 12000 ms as the location timeout.
		handler.postDelayed(this, 12000);
		registerHandler(handler);
	}

	/**
	 * 默认执行充电桩信息加载任务
	 * 
	 * @param city
	 *            城市
	 * @param station
	 *            站点名称
	 * */
	private void startLoadTask(String city,String station) {
		DfnApplication app = application;
		executeTask(new ChargePilesTask(this, app, listView, footerView, adapter,
				items, city,station));
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		// The refresh id is reused for the city picker entry, whose title later shows the chosen
		// city.
		menu.add(Menu.NONE, R.id.action_bar_refresh, Menu.NONE,
				R.string.city_choise).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		this.menu = menu;
		return super.populateMenu(menu);
	}
	
	/**
	 * An empty or null city restores the city_choise label; any other text becomes the title, e.g.
	 * a picked city of 上海 replaces the label with 上海.
	 */
	private void setCityTitle(String city)
	{
		if(TextUtils.isEmpty(city)){
			menu.findItem(R.id.action_bar_refresh).setTitle(R.string.city_choise);
		}else{
			menu.findItem(R.id.action_bar_refresh).setTitle(city);
		}
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_bar_refresh:
			// Opens the city picker with extra value 0; the choice comes back through
			// onActivityResult with result code 24.
			Intent intent = new Intent();
			intent.putExtra("intentextra_nametag", 0);
			Navigator.openAMapCityPickup(this, intent);
		default:
			break;
		}
		return super.handleMenuItem(item);
	}

	/**
	 * Stops updates, destroys the proxy and clears the field; the null check lets run() and
	 * onLocationChanged both call it without failing on a second call.
	 */
	private void getSherlock() {
		 if(null != locationManager){
			 locationManager.removeUpdates(this);
		     locationManager.destory();	
		}
		locationManager = null;
	}

	/**
	 * Platform callback required by the listener interface; only the AMapLocation overload carries
	 * results here.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The application-wide location is overwritten even when the fix is null.
		dismissProgress();
		DfnApplication.getApp().location = location;
		if (location != null) {
			this.location = location;
			province = location.getProvince();
			cityName = location.getCity();
			// The hint is the car_activity_city text followed directly by the city name.
			String locationstring = getResources().getString(
					R.string.car_activity_city)
					+ cityName;
			locationHint.setText(locationstring);
			startLoadTask(cityName,"");
			getSherlock();
		} else {
			// 定位失败处理
			locationHint.setText(R.string.car_activity_city_locationtimeouterror);
			getSherlock();
			// 清空全国查
			province = null;
			cityName = null;
			//默认查询北京
			startLoadTask("北京","");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 24 is handled; the extra under intentextra_nametag must be a HashMap
		// with a non-null CITY_NAME, or the cast or toString fails.
		if (null != data) {
			switch (resultCode) {
			case 24:
				HashMap retmap = (HashMap) data.getExtras().getSerializable(
						"intentextra_nametag");
				cityName = retmap.get("CITY_NAME").toString();
				//清空搜索条件并进行新的加载任务
				startLoadTask(cityName,"");
				setCityTitle(cityName);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchbtn:
			// 清除充电桩列表数据，并进行搜索
			startLoadTask("",searchEdit.getText().toString());
			// Passes the non-empty label text, so the title shows the city_choise wording again to
			// match the city-less search.
			setCityTitle(this.getResources().getString(R.string.city_choise));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void run() {
		// Acts only when no fix has been stored within the 12 seconds; after a successful fix,
		// updates have already been removed.
		if (null == location) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			NetworkInfo anInfo = cm.getActiveNetworkInfo();

			// The LTE-specific timeout message appears only when the active network is mobile and
			// the phone reports LTE; Wi-Fi or no active network gets the general message.
			if (anInfo != null && anInfo.getType() == ConnectivityManager.TYPE_MOBILE
					&& tManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
				locationHint.setText(R.string.location_lte_timeout_error);
			} else {
				locationHint.setText(R.string.locationtimeouterror);
			}
			dismissProgress();
			getSherlock();
			// 设置充电桩信息为全国查询
			startLoadTask("","");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	

}
