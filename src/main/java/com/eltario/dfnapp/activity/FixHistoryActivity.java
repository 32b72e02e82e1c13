/*
 * Shows a pull-to-refresh list of repair history records that GetFixHistoryTask loads. onCreate
 * builds the list and an adapter over the shared dataList, then wires a refresh listener. It then
 * starts the task with the list, footer, adapter and data list so the task can fill them. The
 * refresh action item repeats the same three steps on a freshly set layout.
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
import com.eltario.dfnapp.adapter.FixHistoryAdapter;
import com.eltario.dfnapp.task.GetFixHistoryTask;

import java.util.ArrayList;

public class FixHistoryActivity extends DfnSherlockActivity {

	private ActionBar actionBar;
	PullToRefreshListView refreshList;
	FixHistoryAdapter adapter;
	/**
	 * Final and created once, so it outlives each rebuild of the adapter; after a menu refresh the
	 * new adapter starts out showing whatever rows the list already holds.
	 */
	final ArrayList dataList = new ArrayList();
	private ListView listView;
	View footerView;
	public static int defaultPage = 1;

	private void getSherlock() {
		refreshList = (PullToRefreshListView) this.findViewById(R.id.prlist_fix_history);
		adapter = new FixHistoryAdapter(this, dataList);
		listView = refreshList.getRefreshableView();
		listView.setAdapter(adapter);
		// The footer is only inflated here and is not attached to the list; it is handed to the
		// task.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
	}

	private void initRefresh() {
		// BOTH lets a pull from the top and a pull from the bottom each fire the listener.
		refreshList.setMode(Mode.BOTH);
		refreshList.setScrollingWhileRefreshingEnabled(true);
		refreshList.setOnRefreshListener(new FixHistoryRefreshListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.fixhistory_activity);
		this.actionBar = sherlockActionBar();
		this.actionBar.setTitle(R.string.fixhistory);
		this.actionBar.setDisplayHomeAsUpEnabled(true);

		getSherlock();
		initRefresh();
		executeTask(new GetFixHistoryTask(this, application, refreshList, footerView, adapter, dataList, 0));
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_bar_refresh, 1, R.string.refresh).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.populateMenu(menu);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_bar_refresh:

			// Replaces the whole view tree, so the old list view and footer are dropped and
			// getSherlock must bind the new ones before the task runs.
			setContentView(R.layout.fixhistory_activity);

			getSherlock();
			initRefresh();
			executeTask(new GetFixHistoryTask(this, application, refreshList, footerView, adapter, dataList, 0));

			break;
		default:
			break;
		}
		return true;
	}
}
