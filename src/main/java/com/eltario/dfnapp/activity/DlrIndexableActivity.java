/*
 * Finds car dealers near the user and lists them with a pinyin index. onCreate starts AMap network
 * location and posts this activity as a 12-second timeout. A fix leads to searchByRegion for the
 * located province and city. A null fix or the timeout in run() leads to searchByName(null). Both
 * searches use the local DlrDownloadHelper table when it has rows, turning each row into a sorted
 * PinyinItem for the adapter. Otherwise they hand a filter map to DlrNetDataInfoTask and disable
 * the buttons. The city picker result (code 24) and the search button feed the same searches. All
 * of these share items, results, province and city.
 */
package com.eltario.dfnapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.DealerListAdapter;
import com.eltario.dfnapp.database.DlrDownloadHelper;
import com.eltario.dfnapp.model.PinyinItem;
import com.eltario.dfnapp.task.DlrNetDataInfoTask;
import com.eltario.dfnapp.task.InitDlrDownloadTask;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.eltario.dfnapp.view.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * [经销商定位]
 * 
 */
@SuppressLint("NewApi")
public class DlrIndexableActivity extends DfnSherlockActivity implements View.OnClickListener,AMapLocationListener{
	private static final String[] SUGGEST_PROJECTION = new String[] { "_id","suggest_text_1" };
	
	private ActionBar actionBar;
	/**
	 * The list of PinyinItem given to the adapter and the network task. It is cleared at the start
	 * of each search.
	 */
	private ArrayList items;
    private DlrDownloadHelper dealerLoader;
	private IndexableListView listView;
	private EditText searchInput;
	private Button searchButton,cityButton;
	private TextView locationHint;
	InputMethodManager inputMethodManager;
	private ArrayList results;
	/**
	 * These start as empty strings rather than null, so the length checks in the searches can run
	 * before any location or city is known.
	 */
	private String province="",city="";
	/**
	 * Null means no brand filter. "-1" is sent as IS_E=1 instead of a brand code.
	 */
	private String brandCode=null;
	/**
	 * Set only on a fix that has a city. run() acts only while it is still null.
	 */
	private AMapLocation location;

	
	private LocationManagerProxy locationManager = null;
	/**
	 * Posts this activity's run() as the location timeout. It is registered so that finish() drops
	 * a pending post.
	 */
	private Handler timeoutHandler=new Handler();

    
    /**
     * Nulling the field makes repeat calls no-ops. The fix, the timeout and onDestroy can each
     * reach this method.
     */
    private void stopLocation() {
    	if(locationManager!=null){
    		locationManager.removeUpdates(DlrIndexableActivity.this);
			locationManager.destory();
    	}
        locationManager=null;
    }

	private void searchByRegion(String province, String city) {
		items.clear();
		// Only these parameters are cut to their first two characters; the fields keep the full
		// names. Strings of 0 or 1 characters pass through unchanged.
		if(province.length()>=2)
			province=province.substring(0, 2);
		if(city.length()>=2)
			city=city.substring(0, 2);
		
		// A non-empty local table is queried directly. Otherwise the search goes to the network
		// task.
		if (!dealerLoader.isEmptyTable()) {
			results = dealerLoader.queryDealers(province, city, null, brandCode);
			for (int i = 0; i < results.size(); i++) {
				PinyinItem item = new PinyinItem();
				HashMap<String,String> resultValue=(HashMap<String, String>) results.get(i);
				// The pinyin initials of the short name become the sort and index key.
				item.setPinyin(StringUtils.toPinyinInitials(resultValue.get("DLR_SHORT_NAME")));
				item.setData(resultValue);
				this.items.add(item);
			}

			// Sorts by PinyinItem's natural order before a new adapter replaces the old list.
			Collections.sort(items);
			DealerListAdapter aa = new DealerListAdapter(this,items, R.layout.dlrindexable_listitem);
			listView.setAdapter(aa);
			// The empty adapter is set first, so an empty result also clears the old list before
			// the toast.
			if (results.size() <= 0) {
				Navigator.showToastResource(DlrIndexableActivity.this, R.string.dlr_no_info_error);
			}
		} else {
			// Both search buttons are handed to the network task while the request runs.
			searchButton.setClickable(false);
			cityButton.setClickable(false);
			
		    HashMap<String,String> regionKey=new HashMap<String,String>();
	    	if(!StringUtils.isBlank(province)){
	    		regionKey.put("PROVINCE", province);
	    	}
	    	if(!StringUtils.isBlank(city)){
	    		regionKey.put("CITY", city);
	    	}
	    	// The network path of the region search also sends any text typed in the search box as
	    	// a name filter.
	    	if(!StringUtils.isBlank(searchInput.getText().toString())){
	    		regionKey.put("DLR_SHORT_NAME", searchInput.getText().toString());
	    	}
	    	if(!StringUtils.isBlank(brandCode)){
	    		if(brandCode.equals("-1"))
	    			regionKey.put("IS_E", "1");
	    		else
	    			regionKey.put("CAR_BRAND_CODE", brandCode);
	    	}
			
			this.executeTask(new DlrNetDataInfoTask(this,application, listView, items,results, -1,regionKey,searchButton,cityButton));
		}
	}

	
	private void searchByName(String name) {
		items.clear();
		
		// Local copies are truncated so the network filter uses two-character region names while
		// the fields stay intact. The local query below ignores region entirely.
		String province=this.province,city=this.city;
		if(province.length()>=2)
			province=province.substring(0, 2);
		if(city.length()>=2)
			city=city.substring(0, 2);
		
		if (!dealerLoader.isEmptyTable()) {
			results = dealerLoader.queryDealers(null, null, name, brandCode);
			
			for (int i = 0; i < results.size(); i++) {
				PinyinItem item = new PinyinItem();
				HashMap<String,String> resultValue=(HashMap<String, String>) results.get(i);
				item.setPinyin(StringUtils.toPinyinInitials(resultValue.get("DLR_SHORT_NAME")));
				item.setData(resultValue);
				this.items.add(item);
			}

			Collections.sort(items);
			DealerListAdapter aa = new DealerListAdapter(this,items, R.layout.dlrindexable_listitem);
			listView.setAdapter(aa);
			if (results.size() <= 0) {
				Navigator.showToastResource(DlrIndexableActivity.this, R.string.dlr_no_info_error);
			}
		} else {
			searchButton.setClickable(false);
			cityButton.setClickable(false);
			
		    HashMap<String,String> regionKey=new HashMap<String,String>();
	    	if(!StringUtils.isBlank(province)){
	    		regionKey.put("PROVINCE", province);
	    	}
	    	if(!StringUtils.isBlank(city)){
	    		regionKey.put("CITY", city);
	    	}
	    	if(!StringUtils.isBlank(name)){
	    		regionKey.put("DLR_SHORT_NAME", name);
	    	}
	    	if(!StringUtils.isBlank(brandCode)){
	    		if(brandCode.equals("-1"))
	    			regionKey.put("IS_E", "1");
	    		else
	    			regionKey.put("CAR_BRAND_CODE", brandCode);
	    	}

			this.executeTask(new DlrNetDataInfoTask(this,application, listView, items,results, -1,regionKey,searchButton,cityButton));
		}
	}
	
	
	@Override
	public final boolean populateMenu(Menu menu) {
		// Order 1 places refresh after items with lower order values.
		menu.add(Menu.NONE, R.id.action_bar_refresh, 1,R.string.refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	@Override
	public final boolean handleMenuItem(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.action_bar_refresh:
			// Refresh clears the input, shows the all-country hint and runs a name search with no
			// name.
			searchInput.setText("");
			String dlrpreText=getResources().getString(R.string.dlrpre_text);
			String alldlrText=getResources().getString(R.string.allcountry_text);
			locationHint.setText(dlrpreText+alldlrText);
			DlrIndexableActivity.this.searchByName(null);
			break;
		default:
			break;	
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null intent returns early, before any result code is read.
		if (intent==null)
			return;

		switch (resultCode) {
		// Code 24 carries a map with CITY_NAME and PROVINCE_NAME. Storing them in the fields makes
		// later name searches use the picked region on the network path.
		case 24:
			HashMap<String, String> cityInfo=(HashMap<String, String>) intent.getExtras().getSerializable("intentextra_nametag");
			city =cityInfo.get("CITY_NAME").toString();
			province=cityInfo.get("PROVINCE_NAME").toString();

			cityButton.setText(city);
			searchByRegion(province,city);
			String dlrpreText=getResources().getString(R.string.dlrpre_text);
			locationHint.setText(dlrpreText+city);
			break;
		default:
			break;
		}
	}

	@Override  
	public void onClick(View v) {
		// Any click first hides the soft keyboard.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.searchbtn:
			DlrIndexableActivity.this.searchByName(searchInput.getText().toString());
			break;
		case R.id.city_btn:
			Intent intent=new Intent();
			intent.putExtra("intentextra_nametag", 0);
			Navigator.openAMapCityPickup(DlrIndexableActivity.this, intent);
			break;
		default:
			break;
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.dlrindexable_activity);

    	actionBar = sherlockActionBar();
    	actionBar.setTitle(R.string.dlrsearch_text);
    	actionBar.setDisplayHomeAsUpEnabled(true);

		inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		locationHint=(TextView) this.findViewById(R.id.locationhints);

        dealerLoader = new DlrDownloadHelper(this);
        this.items = new ArrayList();
        listView = (IndexableListView) findViewById(R.id.dlrindexable_listview);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new DlrItemClickListener(this));
        searchInput=(EditText) this.findViewById(R.id.search_condition);
        searchButton=(Button) this.findViewById(R.id.searchbtn);
        cityButton=(Button) this.findViewById(R.id.city_btn);
        searchButton.setOnClickListener(this);
        cityButton.setOnClickListener(this);
        
        // With no local data, the user gets a toast. A download task starts only when the network
        // is up; until then, searches take the network path.
        if(dealerLoader.isEmptyTable()){
        	Navigator.showToastResource(DlrIndexableActivity.this, R.string.network_error);
        	if (application.isNetworkConnected())
        		new InitDlrDownloadTask(this,application,1).execute(0);
        }
        
    	// The progress dialog stays up until onLocationChanged or run() dismisses it.
    	showProgress(R.string.locationing);
		locationManager = LocationManagerProxy.getInstance(this);
		// Network-based positioning, updating at most every 5000 ms or every 10 m.
		locationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork,5000,10,this);
		
		// fall back to the full list if no location arrives in time
		timeoutHandler.postDelayed(DlrIndexableActivity.this,12*1000);
		this.registerHandler(timeoutHandler);
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		// The dialog is dismissed for both a fix and a null result.
		dismissProgress();
		// A fix without a city counts as a failure and falls back to the full list.
		if(location!=null && location.getCity()!=null){
			this.location=location;
			province=location.getProvince();
			city=location.getCity();
			String dlrpreText=getResources().getString(R.string.dlrpre_text);
			locationHint.setText(dlrpreText+city);
			DlrIndexableActivity.this.searchByRegion(province, city);
	    	// Updates stop after the first usable fix, so one launch runs one region search.
	    	stopLocation();
		}else{
			locationHint.setText(R.string.locationtimeouterror);
	    	stopLocation();
			DlrIndexableActivity.this.searchByName(null);	
		}
	}
	/**
	 * Only the AMapLocation overload acts. The platform listener methods below are empty.
	 */
	@Override
	public void onLocationChanged(Location location) {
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
		// The timeout acts only when no usable fix arrived. Otherwise it leaves the region results
		// in place.
		if(location==null){
			ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			NetworkInfo info=connectivityManager.getActiveNetworkInfo();
			// network type 13 is LTE
			if (info!=null&&info.getType()==ConnectivityManager.TYPE_MOBILE&&telephonyManager.getNetworkType()==13){
				locationHint.setText(R.string.location_lte_timeout_error);
			}else {
				locationHint.setText(R.string.locationtimeouterror);
			}

	    	dismissProgress();
	    	stopLocation();
			// Like a failed fix, the timeout falls back to an unfiltered name search.
			DlrIndexableActivity.this.searchByName(null);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is closed after super.onDestroy. stopLocation is called again in case
		// location is still running.
		dealerLoader.close();

    	stopLocation();
	}

}
