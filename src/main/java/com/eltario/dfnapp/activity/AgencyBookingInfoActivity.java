/*
 * Shows agency bookings in a pull-to-refresh list, with menu items to add a booking or reload.
 * initViews binds the list, wraps dataList in a new adapter and inflates a footer. initRefresh
 * enables pulling from both ends. AgencyBookingInfoTask then receives the views, the adapter and
 * the shared dataList along with 0 to load.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.AgencyBookingAdapter;
import com.eltario.dfnapp.task.AgencyBookingInfoTask;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;

public class AgencyBookingInfoActivity extends DfnSherlockActivity {

	private ActionBar actionBar;
	PullToRefreshListView listView;
	private ListView refreshableListView;
	View footerView;
	AgencyBookingAdapter adapter;
	/**
	 * This is static, so every instance and any other class share one value; nothing here resets
	 * it.
	 */
	public static int pageIndex = 0;
	/**
	 * Final, so every adapter built in initViews wraps the same list, even after a refresh
	 * rebuilds the views.
	 */
	final ArrayList dataList = new ArrayList();
	
	@Override
	public final boolean populateMenu(Menu menu) {
		menu.add(0, R.id.action_bar_add, 0, R.string.agencybookingadd)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, R.id.action_bar_refresh, 1, R.string.refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.populateMenu(menu);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_bar_refresh:
			// Refresh inflates the layout again, so the views, the adapter and the listener must
			// be bound again before the task gets the new references; dataList is not cleared
			// here.
			setContentView(R.layout.agencybookinginfo_activity);
			initViews();
			initRefresh();
			executeTask(new AgencyBookingInfoTask(this, application, listView, footerView, adapter, dataList, 0));
			break;
		case R.id.action_bar_add:
			// The form opens and this screen finishes, so going back does not return to this list.
			Navigator.openAgencyBooking(this);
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
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.agencybookinginfo_activity);

		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.agencybookinginfo_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		initViews();
		initRefresh();
		executeTask(new AgencyBookingInfoTask(this, application, listView, footerView, adapter, dataList, 0));
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.agencybookinginfo_list);

		adapter = new AgencyBookingAdapter(this, dataList);

		refreshableListView = listView.getRefreshableView();
		refreshableListView.setAdapter(adapter);

		// The footer is inflated but not attached here; it is handed to the task.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
	}

	private void initRefresh() {
		// BOTH allows pulling from the top and from the bottom; the listener receives this
		// activity.
		listView.setMode(Mode.BOTH);
		listView.setScrollingWhileRefreshingEnabled(true);
		listView.setOnRefreshListener(new AgencyBookingRefreshListener(this));
	}

}
