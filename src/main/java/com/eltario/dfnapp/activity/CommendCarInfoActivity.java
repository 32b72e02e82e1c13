/*
 * Recommended-car screen that shows the member's name and card number above a pull-to-refresh list
 * filled by CommendCarInfoTask. getSherlock() wires the list, a new adapter over the shared items
 * list and a footer view. setupRefresh() then enables pulling at both ends, and a task started
 * with 0 loads the list. The refresh menu item repeats the same sequence on a freshly set layout.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.CommendCarAdapter;
import com.eltario.dfnapp.task.CommendCarInfoTask;

import java.util.ArrayList;
import java.util.HashMap;

public class CommendCarInfoActivity extends DfnSherlockActivity {
	PullToRefreshListView refreshListView;
	com.eltario.dfnapp.adapter.CommendCarAdapter adapter;
	private ListView listView;
	View footerView;
	private ActionBar actionBar;
	private TextView memberNameText;
	private TextView memberCardNoText;
	public static String emptyValue = "";
	/**
	 * Final and kept across rebuilds: each new adapter wraps this same list object.
	 */
	final ArrayList items = new ArrayList();

	@Override
	public final boolean populateMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_bar_refresh, 1, R.string.refresh)
				.setShowAsAction(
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
			setContentView(R.layout.commendcarinfo_activity);
			getSherlock();
			setupRefresh();
			executeTask(new CommendCarInfoTask(this, application, refreshListView,footerView, adapter, items,0));
			break;
		default:
			break;
		}
		return true;
	}

	private void getSherlock() {
		refreshListView = (PullToRefreshListView) this
				.findViewById(R.id.prlist_commend_car);
		// A new adapter is made on every call because refresh replaces the layout and its list
		// view.
		adapter = new CommendCarAdapter(this, items);
		listView = refreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		// Inflated with no parent; it is handed to the task rather than added to the list here.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer,null);
		HashMap personalinfo = application.getPersonalInfo();
			// Without personal info the member header stays as the layout defines it; a missing
			// key shows as the text null through String.valueOf.
			if(personalinfo != null){
				memberNameText = (TextView) findViewById(R.id.tv_member_name);
				memberNameText.setText(String.valueOf(personalinfo
						.get("CUST_NAME")));
				memberCardNoText = (TextView) findViewById(R.id.tv_member_cardno);
				memberCardNoText.setText(String.valueOf(personalinfo
						.get("IC_CARD_NO")));
		}	
	}

	private void setupRefresh() {
		// BOTH allows pulling down from the top and up from the bottom; both gestures go to
		// CarInfoRefreshListener.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setOnRefreshListener(new CarInfoRefreshListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.commendcarinfo_activity);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.recommendbuycarinfo);
		actionBar.setDisplayHomeAsUpEnabled(true);
		getSherlock();
		setupRefresh();
		executeTask(new CommendCarInfoTask(this, application, refreshListView,footerView, adapter, items,0));
	}

}
