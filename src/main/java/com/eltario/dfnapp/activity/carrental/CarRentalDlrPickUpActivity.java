/*
 * Lists dealers for car pick-up in a pull-to-refresh list, filtered by city. The city comes first
 * from an optional string extra and later from the city picker opened by the action-bar item. Each
 * city change rebuilds the list views and calls loadDealers, which runs CarRentalDlrPickUpTask
 * with the shared dlrList, the adapter, the list and the footer view. Refresh and item clicks go
 * to DlrPickUpRefreshListener and DlrPickUpItemClickListener, and the action-bar item's title
 * shows the chosen city, or a prompt when none is set.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.DealerPickupAdapter;
import com.eltario.dfnapp.task.CarRentalDlrPickUpTask;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

public class CarRentalDlrPickUpActivity extends DfnSherlockActivity
{
    public static String currentCity = "";
    
    private PullToRefreshListView refreshListView;
    
    private ListView listView;
    
    private TextView locationHintText;
    
    private DealerPickupAdapter adapter;
    
    /**
     * Final, so the same list object backs every adapter and every task, even after the views are
     * rebuilt.
     */
    private final ArrayList dlrList = new ArrayList();
    
    private View footerView;
    
    String cityName = "";
    
    /**
     * Page to request; reset to 1 whenever a new city is picked.
     */
    int pageNo = 1;
    
    private Menu optionsMenu;
    
    private ActionBar actionBar;
    
    /**
     * An empty name is passed through unchanged; otherwise only the first two characters go to the
     * task, e.g. a four-character city name is cut to two.
     */
    final void loadDealers(String name, int page, int refreshType)
    {
        if (TextUtils.isEmpty(name))
            executeTask(new CarRentalDlrPickUpTask(this, application, refreshListView, footerView, adapter, dlrList, name, refreshType, page));
        else
            executeTask(new CarRentalDlrPickUpTask(this, application, refreshListView, footerView, adapter, dlrList, name.substring(0, 2), refreshType, page));
    }
    
    /**
     * Looks the views up in the current layout and makes a fresh adapter over dlrList, so it has
     * to run after every setContentView; the footer is only inflated here and handed to the task.
     */
    private void getSherlock()
    {
        locationHintText = (TextView)findViewById(R.id.locationhints);
        locationHintText.setVisibility(View.GONE);
        refreshListView = (PullToRefreshListView)findViewById(R.id.carrentaldlr_list);
        adapter = new DealerPickupAdapter(this, dlrList);
        listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
    }
    
    private void bindListeners()
    {
        // Mode.BOTH allows pulling from either end of the list; those pulls reach
        // DlrPickUpRefreshListener.
        refreshListView.setMode(Mode.BOTH);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setOnRefreshListener(new DlrPickUpRefreshListener(this));
        listView.setOnItemClickListener(new DlrPickUpItemClickListener(this));
    }
    
    @Override
    public final boolean populateMenu(Menu menu)
    {
        menu.add(0, R.id.action_bar_currentcity, 1, R.string.selectcity).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        optionsMenu = menu;
        // Before any city is known the item shows the select-city prompt; otherwise it shows the
        // city name.
        if (TextUtils.isEmpty(cityName))
        {
            optionsMenu.findItem(R.id.action_bar_currentcity).setTitle(R.string.selectcity);
        }
        else
        {
            optionsMenu.findItem(R.id.action_bar_currentcity).setTitle(cityName);
        }
        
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
                // Opens the city picker with int 2 under the shared extra key; the chosen city
                // comes back through onActivityResult.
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
            // Only result code 24 is handled, and its extra must be a map with CITY_NAME; it also
            // relies on populateMenu having already stored optionsMenu.
            switch (resultCode)
            {
            // POI城市选择
                case 24:
                    cityName = ((HashMap)data.getExtras().getSerializable("intentextra_nametag")).get("CITY_NAME").toString();
                    
                    optionsMenu.findItem(R.id.action_bar_currentcity).setTitle(cityName);
                    pageNo = 1;
                    // The layout is reloaded and the views, adapter and listeners are set up again
                    // before the first page for the new city is loaded.
                    setContentView(R.layout.dlrquery_activity);
                    getSherlock();
                    bindListeners();
                    loadDealers(cityName, pageNo, 0);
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
        
        getSherlock();
        bindListeners();
        // The string extra is optional; without it cityName stays empty and the first load passes
        // the empty name on unchanged.
        if (getIntent().getExtras().getString("intentextra_nametag") != null)
            cityName = getIntent().getExtras().getString("intentextra_nametag");
        loadDealers(cityName, pageNo, 0);
    }
}
