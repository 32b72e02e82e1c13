/*
 * Shows the extended-warranty list screen. onCreate inflates the layout and wires the action bar,
 * list, adapter and footer. It then enables pull-to-refresh in both directions and starts a first
 * GetInsureExtendTask with 0 as its last argument. The adapter, the refresh listener's tasks and
 * the first task all receive the same dataList, so rows loaded into that list are what the adapter
 * shows. The action bar's extra item opens the enquiry form and closes this screen.
 */
package com.eltario.dfnapp.activity.nyanbao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.InsureExtendAdapter;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.task.GetInsureExtendTask;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;

/**
 * 保险延保续保
 * 
 */
public class BussinessInsureExtendActivity extends DfnSherlockActivity {
	public static int loadCount = 0;
	private ActionBar actionBar;
	PullToRefreshListView listView;
	View footerView;
	InsureExtendAdapter adapter;
	// 页数
	int pageIndex = 0;
	// 数据
	final ArrayList dataList = new ArrayList();

	private void getSherlock() {

		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.bussiness_insure_extend);
		actionBar.setDisplayHomeAsUpEnabled(true);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new InsureExtendAdapter(this, dataList);
		listView.setAdapter(adapter);
		// Inflated with no parent and handed to each task rather than attached to the list here.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);

	}

	private void initRefresh() {
		// BOTH lets the listener receive pull-down and pull-up events, and scrolling stays allowed
		// while a load is running.
		listView.setMode(Mode.BOTH);
		listView.setScrollingWhileRefreshingEnabled(true);
		listView.setOnRefreshListener(new BussinessInsureExtendRefreshListener(this));

	}

	/**
	 * 创建ActionBar的menu item
	 */
	@Override
	public final boolean populateMenu(com.actionbarsherlock.view.Menu menu) {
		menu.add(0, R.id.action_bar_search, 0, R.string.order).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.populateMenu(menu);
	};

	/**
	 * 处理点击事件
	 */
	@Override
	public final boolean handleMenuItem(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Opens the enquiry form and finishes this list, so the list is removed from the back
		// stack.
		case R.id.action_bar_search:
			Navigator.openBussinessInsureExtendEnquiry(this);
			finish();
			break;

		}
		// Returns true for every item, including ids not matched above.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.bussiness_insure_continue_activity);
		getSherlock();
		initRefresh();
		getSherlock();
		initRefresh();

		executeTask(new GetInsureExtendTask(this, this.application, this.listView, this.footerView, this.adapter,
				this.dataList, 0));
	}

}
