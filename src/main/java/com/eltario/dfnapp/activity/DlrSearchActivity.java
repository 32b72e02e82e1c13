/*
 * Lets the user find dealers near a located or picked city, or by name keyword, filtered by a
 * brand chosen from the action-bar list. onCreate builds that list for the search type given in
 * the intent, starts AMap location updates and posts the activity itself on a handler as a
 * 12-second timeout. Whichever of onLocationChanged or run comes first stops location, runs the
 * first search and clears firstLocationPending. Later searches come from the search button, the
 * city-picker result and brand changes. Each search reads the local dealer table when it has rows,
 * or else hands a filter map to DlrNetDataInfoTask.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.DlrInfoAdapter;
import com.eltario.dfnapp.database.DlrDownloadHelper;
import com.eltario.dfnapp.model.PinyinItem;
import com.eltario.dfnapp.task.DlrNetDataInfoTask;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.eltario.dfnapp.view.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DlrSearchActivity extends DfnSherlockActivity implements
		OnClickListener, OnNavigationListener, AMapLocationListener
{
	private ActionBar actionBar;
	private EditText searchCondition;
	private DlrDownloadHelper dealerQuery;
	/**
	 * Raw list of PinyinItem wrappers shown by the list. Every search clears this same instance
	 * instead of replacing it, and that instance is also handed to the network task.
	 */
	private ArrayList dealers;
	private IndexableListView dealerListView;
	/**
	 * Rows from the last database query, each a map keyed by column name; each database search
	 * replaces it, and it is passed to the network task.
	 */
	private ArrayList<HashMap<String, Object>> dealerRows = new ArrayList<HashMap<String, Object>>();
	private Button searchButton;
	private Button cityPickupButton;
	private Context context;
	private InputMethodManager inputMethodManager;
	private TextView locationHints;
	/**
	 * Full province and city names from a location fix or the city picker, empty until one
	 * arrives; searches use only their first two characters.
	 */
	private String province = "";
	private String city = "";
	/**
	 * Stays 0 unless the intent gives dlrsearch_type other than -2; 1, 2 and -1 select fixed
	 * brand-list orders, and any other value falls to the login-based lists.
	 */
	private int searchType = 0;
	// 高德定位管理对象
	private LocationManagerProxy locationManager = null;
	/**
	 * Set only by a fix that carries a city; while null, brand changes search by keyword instead
	 * of by place.
	 */
	private AMapLocation lastLocation;
	/**
	 * Brand filter: "1" or "2" for a brand, "-1" for e-service stations (sent as IS_E), null for
	 * all brands.
	 */
	private String carBrandCode = null;
	/**
	 * True until the first location outcome (fix, failure or timeout) has run a search; until then
	 * brand changes only record carBrandCode.
	 */
	private boolean firstLocationPending = true;
	private Handler handler = new Handler();

	@Override
	public final boolean handleMenuItem(MenuItem item)
	{
		switch( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if( intent != null )
		{
			// Only resultCode 24 is handled, whatever the requestCode; its extra must be a map
			// holding CITY_NAME and PROVINCE_NAME.
			switch( resultCode )
			{
				case 24:// 返回城市名
				{
					HashMap<String, String> cityinfo = (HashMap<String, String>)(intent
							.getExtras().getSerializable("intentextra_nametag"));
					city = cityinfo.get("CITY_NAME").toString();
					province = cityinfo.get("PROVINCE_NAME").toString();
					cityPickupButton.setText(city);
					// The text in the search field still narrows this search when the local table
					// is used.
					searchByProvinceCity(province, city);
					String locationHintsText = getResources().getString(R.string.dlrpre_text);
					locationHints.setText(locationHintsText + city);
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
			case R.id.searchbtn:
				String content = searchCondition.getText().toString();
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String locationHintsText = getResources().getString(R.string.keyword_text);
				locationHints.setText(locationHintsText + content);
				// The typed text is searched inside the current province and city, which stay
				// empty if location failed and no city was picked.
				searchByKeyword(content);
				break;
			case R.id.citypickup_btn:
				Intent intent = new Intent();
				intent.putExtra("intentextra_nametag", 0);
				Navigator.openAMapCityPickup(this, intent);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(5);
		setContentView(R.layout.dlrsearchlist_avtivity);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.dlrsearch_text);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		if( getIntent().getExtras() != null )
		{
			if( getIntent().getExtras().getString("CarBrandCode") != null )
			{
				carBrandCode = getIntent().getExtras().getString("CarBrandCode");
			}
			// getInt returns 0 when the key is absent, so a missing type also gives 0; only an
			// explicit -2 keeps the default.
			if( getIntent().getExtras().getInt("dlrsearch_type") != -2 )
			{
				searchType = getIntent().getExtras().getInt("dlrsearch_type");
			}
		}
		ArrayAdapter<String> spinnerAdapter = null;
		context = DlrSearchActivity.this;
		// The item order of each branch must match the position switch in onNavigationItemSelected
		// for the same searchType and login state, because positions are mapped back to brand
		// codes there.
		if( 1 == searchType )
		{
			String[] spinnerItems;
			spinnerItems = new String[]
			{ "Nissan", "启辰", "全部" };
			spinnerAdapter = new ArrayAdapter<String>(context,
					R.layout.sherlock_spinner_item, spinnerItems);
		}
		else if( 2 == searchType || -1 == searchType )
		{
			String[] spinnerItems;
			spinnerItems = new String[]
			{ -1 == searchType ? "e车服务站" : "启辰", "Nissan", "全部" };
			spinnerAdapter = new ArrayAdapter<String>(context,
					R.layout.sherlock_spinner_item, spinnerItems);
		}
		else if( application.isLoggedIn() )
		{
			String[] spinnerItems;
			// 已登录：默认选中Nissan
			spinnerItems = new String[]
			{ "Nissan", "启辰", "全部" };
			spinnerAdapter = new ArrayAdapter<String>(context,
					R.layout.sherlock_spinner_item, spinnerItems);
		}
		else
		{
			String[] spinnerItems;
			// 未登录：默认显示全部
			spinnerItems = new String[]
			{ "全部", "Nissan", "启辰" };
			spinnerAdapter = new ArrayAdapter<String>(context,
					R.layout.sherlock_spinner_item, spinnerItems);
		}
		spinnerAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setListNavigationCallbacks(spinnerAdapter, this);
		locationHints = (TextView)findViewById(R.id.locationhints);
		searchCondition = (EditText)findViewById(R.id.search_condition);
		searchButton = (Button)findViewById(R.id.searchbtn);
		cityPickupButton = (Button)findViewById(R.id.citypickup_btn);

		inputMethodManager = (InputMethodManager)context.getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		dealerQuery = new DlrDownloadHelper(context);
		dealers = new ArrayList();
		dealerListView = (IndexableListView)findViewById(R.id.dlrsearchlist_listview);
		dealerListView.setFastScrollEnabled(true);
		searchButton.setOnClickListener(this);
		cityPickupButton.setOnClickListener(this);
		showProgress(R.string.locationing);
		locationManager = LocationManagerProxy.getInstance(this);
		// 每隔固定时间发起一次定位请求，定位结束后调用removeUpdates()和destory()
		locationManager.requestLocationUpdates("lbs", 5000, 10,
				this);// 设置为5000ms，10米

		handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
		registerHandler(handler);
	}

	/**
	 * 
	 * @category 根据省份和城市查找经销商
	 * @param province
	 * @param city
	 */
	private void searchByProvinceCity(String province, String city)
	{
		dealers.clear();

		// The parameters are cut to two characters locally, e.g. a three-character name "ABC"
		// becomes "AB", while a one-character or empty name stays as it is; the fields keep their
		// full values.
		if( province.length() >= 2 )
		{
			province = province.substring(0, 2);
		}
		if( city.length() >= 2 )
		{
			city = city.substring(0, 2);
		}
		// 查询数据库中是否有经销商信息
		if( !dealerQuery.isEmptyTable() )
		{
			dealerRows = dealerQuery.queryDealers(
					province,
					city,
					searchCondition.getText().toString(),
					carBrandCode);
			for( int index = 0; index < dealerRows.size(); index++ )
			{
				PinyinItem pinyinItem = new PinyinItem();
				HashMap<String, Object> dealerhash = dealerRows.get(index);
				// The pinyin initials of each short name are stored on its item before the list is
				// sorted.
				pinyinItem.setPinyin(StringUtils.toPinyinInitials((String)dealerhash
						.get("DLR_SHORT_NAME")));
				pinyinItem.setData(dealerhash);
				dealers.add(pinyinItem);
			}
			// The order comes from PinyinItem's own ordering; the adapter receives the sorted list
			// together with searchType.
			Collections.sort(dealers);
			DlrInfoAdapter adapter = new DlrInfoAdapter(DlrSearchActivity.this, dealers,
					searchType);
			dealerListView.setAdapter(adapter);
			// An empty result still installs an empty adapter, which clears the old rows, and then
			// shows a toast.
			if( dealerRows.size() <= 0 )
			{
				Navigator.showToastResource(DlrSearchActivity.this,
						R.string.dlr_no_info_error);
			}
		}
		else
		{
			// Both buttons are made unclickable before the fetch starts and are handed to the
			// task.
			searchButton.setClickable(false);
			cityPickupButton.setClickable(false);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// Blank values are left out of the map, so an empty province or city means no place
			// filter.
			if( !StringUtils.isBlank(province) )
			{
				hashMap.put("PROVINCE", province);
			}
			if( !StringUtils.isBlank(city) )
			{
				hashMap.put("CITY", city);
			}
			if( !StringUtils.isBlank(searchCondition.getText().toString()) )
			{
				hashMap.put("DLR_SHORT_NAME", searchCondition.getText().toString());
			}
			if( !StringUtils.isBlank(carBrandCode) )
			{
				// Code "-1" becomes the IS_E flag instead of a brand code.
				if( carBrandCode.equals("-1") )//e车服务站
				{
					hashMap.put("IS_E","1");
				}
				else
				{
					hashMap.put("CAR_BRAND_CODE", carBrandCode);
				}
			}
			executeTask(new DlrNetDataInfoTask(this, application, dealerListView, dealers,
					dealerRows, searchType, hashMap, searchButton, cityPickupButton));

		}
	}

	/**
	 * 
	 * @category 根据关键字查找经销商
	 * @param keyword
	 */
	private void searchByKeyword(String keyword)
	{
		// Unlike searchByProvinceCity, the two-character cut is kept in locals, and the keyword
		// argument replaces the search box text; it is null after a failed or timed-out fix.
		dealers.clear();
		String Lprovince = province;
		if( province.length() >= 2 )
		{
			Lprovince = province.substring(0, 2);
		}
		String Lcity = city;
		if( city.length() >= 2 )
		{
			Lcity = city.substring(0, 2);
		}
		if( !dealerQuery.isEmptyTable() )
		{
			dealerRows = dealerQuery.queryDealers(Lprovince, Lcity, keyword, carBrandCode);
			for( int index = 0; index < dealerRows.size(); index++ )
			{
				PinyinItem pinyinItem = new PinyinItem();
				HashMap<String, Object> dealerhash = dealerRows.get(index);
				pinyinItem.setPinyin(StringUtils.toPinyinInitials((String)dealerhash
						.get("DLR_SHORT_NAME")));
				pinyinItem.setData(dealerhash);
				dealers.add(pinyinItem);
			}
			Collections.sort(dealers);
			DlrInfoAdapter adapter = new DlrInfoAdapter(DlrSearchActivity.this, dealers,
					searchType);
			dealerListView.setAdapter(adapter);
			if( dealerRows.size() <= 0 )
			{
				Navigator.showToastResource(DlrSearchActivity.this,
						R.string.dlr_no_info_error);
			}
		}
		else
		{
			searchButton.setClickable(false);
			cityPickupButton.setClickable(false);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			if( !StringUtils.isBlank(Lprovince) )
			{
				hashMap.put("PROVINCE", Lprovince);
			}
			if( !StringUtils.isBlank(Lcity) )
			{
				hashMap.put("CITY", Lcity);
			}
			if( !StringUtils.isBlank(keyword) )
			{
				hashMap.put("DLR_SHORT_NAME", keyword);
			}
			if( !StringUtils.isBlank(carBrandCode) )
			{
				if( carBrandCode.equals("-1") )//e车服务站
				{
					hashMap.put("IS_E","1");
				}
				else
				{
					hashMap.put("CAR_BRAND_CODE", carBrandCode);
				}
			}
			executeTask(new DlrNetDataInfoTask(this, application, dealerListView, dealers,
					dealerRows, searchType, hashMap, searchButton, cityPickupButton));
		}
	}

	private void stopLocationUpdates()
	{
		// Setting the field to null makes later calls do nothing; onDestroy calls this again after
		// a fix or timeout has already done so.
		if( null != locationManager )
		{
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the dealer database helper, then stops any location updates still running, e.g.
		// when the screen closes within the 12-second window.
		dealerQuery.close();
		stopLocationUpdates();
	}

	@Override
	public void onLocationChanged(AMapLocation ALocation)
	{
		dismissProgress();
		// A fix counts only if it carries a city; otherwise the timeout message is shown and a
		// keyword search with no text runs.
		if( ALocation != null && ALocation.getCity() != null )
		{
			lastLocation = ALocation;
			province = ALocation.getProvince();
			city = ALocation.getCity();

			String locationHintsText = getResources().getString(R.string.dlrpre_text);
			locationHints.setText(locationHintsText + city);
			searchByProvinceCity(province, city);
			// Updates stop after the first callback of either kind, so a later fix is never used.
			stopLocationUpdates();
		}
		else
		{
			locationHints.setText(R.string.locationtimeouterror);
			stopLocationUpdates();
			searchByKeyword(null);
		}
		firstLocationPending = false;
	}

	/**
	 * The platform Location callbacks are left empty; only the AMapLocation callback above acts.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		inputMethodManager.hideSoftInputFromWindow(searchCondition.getWindowToken(), 0);
		// Positions map back through the same branch order that onCreate used; e.g. when not
		// logged in and searchType is 0, position 0 means all brands (null).
		if( 1 == searchType )
		{
			switch( itemPosition )
			{
				case 0:// Nissan
					carBrandCode = "1";
					break;
				case 1:// 启辰
					carBrandCode = "2";
					break;
				case 2:// 查看所有
					carBrandCode = null;
					break;
				default:
					break;
			}
		}
		else if( 2 == searchType )
		{
			switch( itemPosition )
			{
				case 0:// 启辰
					carBrandCode = "2";
					break;
				case 1:// Nissan
					carBrandCode = "1";
					break;
				case 2:// 查看所有
					carBrandCode = null;
					break;
				default:
					break;
			}
		}
		else if( -1 == searchType )
		{
			switch( itemPosition )
			{
				case 0:// e车服务站
					carBrandCode = "-1";
					break;
				case 1:// Nissan
					carBrandCode = "1";
					break;
				case 2:// 查看所有
					carBrandCode = null;
					break;
				default:
					break;
			}
		}
		else if( application.isLoggedIn() )
		{
			switch( itemPosition )
			{
				case 0:// Nissan
					carBrandCode = "1";
					break;
				case 1:// 启辰
					carBrandCode = "2";
					break;
				case 2:// 查看所有
					carBrandCode = null;
					break;
				default:
					break;
			}
		}
		else
		{
			switch( itemPosition )
			{
				case 0:// 查看所有
					carBrandCode = null;
					break;
				case 1:// Nissan
					carBrandCode = "1";
					break;
				case 2:// 启辰
					carBrandCode = "2";
					break;
				default:
					break;
			}
		}
		// Before the first location outcome only carBrandCode changes, and the pending search
		// picks it up. After that the search repeats by place when a fix was kept, else by keyword
		// with no text.
		if( !firstLocationPending )
		{
			if( lastLocation == null )
			{
				searchByKeyword(null);
			}
			else
			{
				searchByProvinceCity(province, city);
			}
		}
		return true;
	}

	@Override
	public void run()
	{
		// Runs on the handler 12 seconds after onCreate and acts only if no fix with a city was
		// kept.
		if( lastLocation == null )
		{
			ConnectivityManager manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			TelephonyManager mobileNetWork = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// A null active network, as when there is no connection, gets the general timeout
			// message; only mobile LTE gets its own.
			if( info != null
					&& info.getType() == ConnectivityManager.TYPE_MOBILE
					&& mobileNetWork.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE )
			{
				locationHints.setText(R.string.location_lte_timeout_error);
			}
			else
			{
				locationHints.setText(R.string.locationtimeouterror);
			}
			// 超过12秒仍未定位，停止定位并直接按关键字查询
			dismissProgress();
			stopLocationUpdates();
			searchByKeyword(null);
			firstLocationPending = false;
		}
	}
}
