/*
 * Finds the user's city through AMap network location and lists car-rental dealers there in a
 * pull-to-refresh list. onCreate builds the list, shows a locating progress indicator, requests
 * location updates and schedules this activity's run() for 12 seconds later. A location callback
 * sets the city, updates the action-bar title and hint text, starts CarRentalDlrTask through
 * loadDealers and releases the location manager through getSherlock. run() falls back to a fixed
 * city only if no usable location has been stored by then, and picking a city from the action-bar
 * item rebuilds the views and reloads for that city.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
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
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.CarRentalDlrAdapter;
import com.eltario.dfnapp.task.CarRentalDlrTask;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

public class CarRentalDlrSearchActivity extends DfnSherlockActivity implements AMapLocationListener
{
    private PullToRefreshListView refreshListView;
    
    private ListView listView;
    
    private TextView locationHintText;
    
    private CarRentalDlrAdapter adapter;
    
    private final ArrayList dlrList = new ArrayList();
    
    private View footerView;
    
    /**
     * Page to request; reset to 1 when a city is picked.
     */
    int pageNo = 1;
    
    private Menu optionsMenu;
    
    public static String searchCity = "";
    
    private ActionBar actionBar;
    
    /**
     * Set only when a callback brings a usable city; run() checks it to decide whether to fall
     * back.
     */
    private AMapLocation location;
    
    /**
     * Non-null only from onCreate until the first getSherlock call.
     */
    private LocationManagerProxy locationManager = null;
    
    /**
     * Created with the activity, so it posts run() to the main thread; run() is the 12-second
     * location timeout.
     */
    private Handler handler = new Handler();
    
    private String province = null;
    
    String city = null;
    
    /**
     * Only the first two characters of city go to the task, so city must have at least two
     * characters; the location branch checks that length, and the fallback city has exactly two.
     */
    final void loadDealers(String city, int page, int refreshType)
    {
        executeTask(new CarRentalDlrTask(this, application, refreshListView, footerView, adapter, dlrList, refreshType, city.substring(0, 2), page));
    }
    
    /**
     * Stops updates and destroys the proxy, then nulls the field so any later call, such as the
     * one in onDestroy, skips the release.
     */
    private void getSherlock()
    {
        if (locationManager != null)
        {
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
        locationManager = null;
    }
    
    /**
     * Looks the views up in the current layout and makes a fresh adapter over the shared dlrList,
     * so it has to run after each setContentView.
     */
    private void initViews()
    {
        locationHintText = (TextView)findViewById(R.id.locationhints);
        refreshListView = (PullToRefreshListView)findViewById(R.id.carrentaldlr_list);
        adapter = new CarRentalDlrAdapter(this, dlrList);
        listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
    }
    
    private void bindListeners()
    {
        refreshListView.setMode(Mode.BOTH);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setOnRefreshListener(new DlrSearchRefreshListener(this));
    }
    
    @Override
    public final boolean populateMenu(Menu menu)
    {
        // The title starts empty and is set once a city is known; optionsMenu is kept for those
        // later updates.
        menu.add(0, R.id.action_bar_currentcity, 1, "").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        optionsMenu = menu;
        
        return true;
    }
    
    @Override
    public final boolean handleMenuItem(MenuItem item)
    {
        switch (item.getItemId())
        {
        
            case android.R.id.home:
                finish();
                break;
            
            case R.id.action_bar_currentcity:
                Intent intent = new Intent();
                intent.putExtra("intentextra_nametag", 2);
                Navigator.openAMapCityPickup(this, intent);
                break;
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data != null)
        {
            switch (resultCode)
            {
                // Result code 24 carries a map with CITY_NAME; the page is reset and the layout
                // rebuilt before loading, and populateMenu must already have stored optionsMenu.
                case 24:
                    city = ((HashMap)data.getExtras().getSerializable("intentextra_nametag")).get("CITY_NAME").toString();
                    
                    optionsMenu.findItem(R.id.action_bar_currentcity).setTitle(city);
                    pageNo = 1;
                    setContentView(R.layout.dlrquery_activity);
                    initViews();
                    bindListeners();
                    loadDealers(city, pageNo, 0);
                    String pretext = getResources().getString(R.string.carrentaldlr_pretext);
                    locationHintText.setText(new StringBuilder(pretext).append(city).toString());
                    
                    break;
                
                default:
                    break;
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        actionBar = sherlockActionBar();
        setContentView(R.layout.dlrquery_activity);
        actionBar.setTitle(R.string.carrentaldlr_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        initViews();
        bindListeners();
        
        showProgress(R.string.locationing);
        locationManager = LocationManagerProxy.getInstance(this);
        // Network-based updates with a 5000 ms minimum interval and a 10 m minimum distance,
        // delivered to this activity.
        locationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, this);
        // run() fires once after 12000 ms unless this callback is removed first.
        handler.postDelayed(this, 12000);
        registerHandler(handler);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getSherlock();
    }
    
    /**
     * Left empty; only the AMapLocation overload below acts on a location.
     */
    @Override
    public void onLocationChanged(android.location.Location location)
    {
    
    }
    
    @Override
    public void onLocationChanged(AMapLocation aLocation)
    {
        dismissProgress();
        // A location is accepted only if its city has at least two characters, matching
        // loadDealers' substring; a null location, null city or one-character city takes the
        // fallback branch.
        if (aLocation != null && aLocation.getCity() != null && aLocation.getCity().length() >= 2)
        {
            this.location = aLocation;
            province = aLocation.getProvince();
            city = aLocation.getCity();
            optionsMenu.findItem(R.id.action_bar_currentcity).setTitle(city);
            String pretext = getResources().getString(R.string.carrentaldlr_pretext);
            locationHintText.setText(new StringBuilder(pretext).append(city).toString());
            loadDealers(city, pageNo, 0);
            // Releasing the manager after the first accepted city stops further callbacks from
            // reloading the list.
            getSherlock();
        }
        else
        {
            // The fallback city fills the title, the hint and the query, just as in run().
            optionsMenu.findItem(R.id.action_bar_currentcity).setTitle("广州");
            String pretext = getResources().getString(R.string.carrentaldlr_pretext);
            locationHintText.setText(new StringBuilder(pretext).append("广州").toString());
            getSherlock();
            city = "广州";
            loadDealers(city, pageNo, 0);
        }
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
    public void run()
    {
        // Acts only when no usable location has been stored within the 12 seconds: it shows the
        // fallback city, loads its dealers and releases the location manager.
        if (location == null)
        {
            final ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            
            getSystemService(Context.TELEPHONY_SERVICE);
            connMgr.getActiveNetworkInfo();
            String pretext = getResources().getString(R.string.carrentaldlr_pretext);
            locationHintText.setText(new StringBuilder(pretext).append("广州").toString());
            dismissProgress();
            optionsMenu.findItem(R.id.action_bar_currentcity).setTitle("广州");
            city = "广州";
            loadDealers(city, pageNo, 0);
            getSherlock();
        }
    }
}
