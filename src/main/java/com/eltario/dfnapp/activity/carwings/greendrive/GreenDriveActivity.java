/*
 * Shows a green-driving summary screen: a set of text views and two buttons that open deeper
 * analysis screens. onCreate binds the views, wires the buttons and starts the first load. The
 * action bar's refresh item repeats the load with the refreshing flag set, and Up finishes the
 * screen. The nameTag strings and the min and max fuel views carry values on to the next screens
 * through intent extras.
 */
package com.eltario.dfnapp.activity.carwings.greendrive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;

public class GreenDriveActivity extends DfnSherlockActivity implements View.OnClickListener {

    Context context;
    TextView sortNoView;
    TextView treeCountView;
    TextView driveDate1View;
    TextView tripFuelCcView;
    TextView recentlyPointView;
    TextView pointSpreadView;
    TextView maxPointView;
    TextView minPointView;
    TextView minFuelView;
    TextView maxFuelView;
    /**
     * Empty until assigned; both go to the detail screen, which shows a no-data toast and loads
     * nothing when the first one is empty.
     */
    String nameTag = "";
    String nameTag2 = "";
    private ActionBar actionBar;
    private Button searchDetailButton;
    private Button searchTrendButton;
    /**
     * True when the current load came from the refresh item, false when it came from onCreate; set
     * just before each task starts.
     */
    boolean refreshing;

    void showGettingProgress() {
        showProgress(R.string.getting);
    }

    /**
     * Stores the flag on the activity before starting the task, since the task is built with only
     * the activity.
     */
    private void loadData(boolean refreshing) {

        this.refreshing = refreshing;
        executeTask(new GreenDriveInfoTask(this));


    }

    @Override
    public final boolean populateMenu(Menu menu) {
        // Adds a single refresh item, shown in the action bar with its label when there is room.
        menu.add(Menu.NONE, R.id.action_bar_refresh, Menu.NONE, R.string.refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_refresh:
                loadData(true);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, unknown ids included.
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            //各驾驶环节分析
            case R.id.searchdetail_btn:
                intent = new Intent();
                // The detail screen reads these two extras as its name tags; it also reads
                // intentextra_msg, which is not sent from here.
                intent.putExtra("intentextra_nametag", nameTag);
                intent.putExtra("intentextra_nametag2", nameTag2);
                intent.setClass(this, GreenDriveSearchDetailActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
                break;
            //趋势对比分析
            case R.id.searchtrend_btn:
                intent = new Intent();
                // The trend screen gets the current text of the min and max fuel views under the
                // same keys the detail screen uses for name tags, so whatever those views show at
                // click time is what is sent.
                intent.putExtra("intentextra_nametag", minFuelView.getText().toString());
                intent.putExtra("intentextra_nametag2", maxFuelView.getText().toString());
                intent.setClass(this, GreenDriveSearchTrendActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
                break;
            default:
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.greendrive_activity);

        actionBar = sherlockActionBar();
        actionBar.setTitle(R.string.greendrive);
        actionBar.setDisplayHomeAsUpEnabled(true);

        context = this;
        sortNoView = (TextView) findViewById(R.id.sort_no);
        treeCountView = (TextView) findViewById(R.id.tree_count);
        driveDate1View = (TextView) findViewById(R.id.drive_date1);
        tripFuelCcView = (TextView) findViewById(R.id.trip_fuel_cc);
        recentlyPointView = (TextView) findViewById(R.id.recently_point);
        pointSpreadView = (TextView) findViewById(R.id.point_spread);
        maxPointView = (TextView) findViewById(R.id.max_point);
        minPointView = (TextView) findViewById(R.id.min_point);
        minFuelView = (TextView) findViewById(R.id.min_fuel);
        maxFuelView = (TextView) findViewById(R.id.max_fuel);

        searchDetailButton = (Button) findViewById(R.id.searchdetail_btn);
        searchTrendButton = (Button) findViewById(R.id.searchtrend_btn);
        searchDetailButton.setOnClickListener(this);
        searchTrendButton.setOnClickListener(this);

        // The first load runs last, after every view and listener is bound.
        loadData(false);
    }

}
