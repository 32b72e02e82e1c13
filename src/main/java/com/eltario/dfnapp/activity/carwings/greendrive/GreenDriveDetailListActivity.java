/*
 * Lists per-trip driving detail rows for one name tag in a pull-to-refresh list whose pull gesture
 * is turned off. onCreate reads the tag, mileage and fuel from the intent, binds the views, and
 * hands the list, footer view, adapter and shared item list to GetDriveDetailTask. The refresh
 * item rebuilds the whole layout and runs the same task with its refresh flag set to true.
 */
package com.eltario.dfnapp.activity.carwings.greendrive;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.DriveDetailAdapter;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.task.GetDriveDetailTask;

import java.util.ArrayList;

//各驾驶环节行程统计
public class GreenDriveDetailListActivity extends DfnSherlockActivity {

    private ActionBar actionBar;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private DriveDetailAdapter adapter;
    /**
     * One list owned by the activity and shared by every adapter it creates and every task it
     * starts, so its rows are kept across the layout rebuild on refresh.
     */
    private final ArrayList items = new ArrayList();
    private View footerView;
    private String nameTag;
    private String mileage;
    private String preFuel;
    private TextView driveMileageView;
    private TextView preFuelView;

    /**
     * Binds views from the current content view, so it must follow each setContentView. It also
     * builds a new adapter over the same items, and a footer view that is inflated without a
     * parent and not added to the list here.
     */
    private void getSherlock() {
        driveMileageView = (TextView) findViewById(R.id.drive_mileage_m);
        driveMileageView.setText(mileage);
        preFuelView = (TextView) findViewById(R.id.pre_fuel);
        preFuelView.setText(preFuel);

        refreshListView = (PullToRefreshListView) findViewById(R.id.greendrivedetail_list);
        adapter = new DriveDetailAdapter(this, items);
        listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        //通过代码的方式将布局加载进去
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);

    }

    //去掉下拉刷新
    private void disableRefresh() {
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public final boolean populateMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_bar_refresh, Menu.NONE, R.string.refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Unlike the other green-drive screens, this returns whatever the base class decides after
        // adding the refresh item.
        return super.populateMenu(menu);
    }

    @Override
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_refresh:
                // Re-inflating the layout replaces the old views, so getSherlock and
                // disableRefresh run again before the task gets the new list, footer and adapter.
                setContentView(R.layout.greendrivedetaillist_activity);
                getSherlock();
                disableRefresh();
                executeTask(new GetDriveDetailTask(this, application, refreshListView, footerView, adapter, items, nameTag, true));
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestIndeterminateProgress();
        setContentView(R.layout.greendrivedetaillist_activity);
        actionBar = sherlockActionBar();
        actionBar.setTitle(R.string.greendrivedetaillist_title);
        actionBar.setDisplayHomeAsUpEnabled(true);


        // With an empty tag none of the three fields is set, so the task gets a null tag and the
        // two labels are given null.
        if (!"".equals(getIntent().getExtras().getString("intentextra_nametag"))) {
            nameTag = getIntent().getExtras().getString("intentextra_nametag");
            // The tag is cut at its first space, e.g. "AB CD" becomes "AB"; a tag with no space,
            // or with its first space at index 0, is left unchanged.
            if (nameTag != null && nameTag.indexOf(" ") > 0) {
                nameTag = nameTag.substring(0, nameTag.indexOf(" "));
            }
            mileage = getIntent().getExtras().getString("intentextra_nametag2");
            preFuel = getIntent().getExtras().getString("intentextra_msg");
        }

        //在这里通过Activity来初始化ListView成员变量实际引用的视图
        getSherlock();
        disableRefresh();
        // false marks this as the initial load; the refresh path passes true.
        executeTask(new GetDriveDetailTask(this, application, refreshListView, footerView, adapter, items, nameTag, false));
    }

}
