/*
 * Shows the car-security message list. getSherlock builds a pull-to-refresh list backed by the
 * shared messages list, and CarSecurityTask fills it on create, from the refresh menu item, and on
 * pulls handled by SecurityRefreshListener. getSherlock must run before setupRefresh and before
 * any task, because both need refreshList, adapter and footerView. Each task gets the same
 * messages list and adapter that the list view shows, so its results land in the visible list.
 */
package com.eltario.dfnapp.activity.carwings;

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
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.CarSecurityAdapter;
import com.eltario.dfnapp.task.CarSecurityTask;

import java.util.ArrayList;
import java.util.HashMap;

public class CarSecurityActivity extends DfnSherlockActivity {

	/**
	 * Package-private, like adapter, footerView and messages, because SecurityRefreshListener
	 * reads these fields to build its own tasks.
	 */
	PullToRefreshListView refreshList;
	CarSecurityAdapter adapter;
	private ListView listView;
	View footerView;
	public static int refreshMode = 0;

	final ArrayList<HashMap> messages = new ArrayList<HashMap>();

	private ActionBar actionBar;

	/**
	 * GUI初始化
	 */
	private void getSherlock() {
		refreshList = (PullToRefreshListView) super.findViewById(R.id.prl_car_security_msg);
		adapter = new CarSecurityAdapter(this, messages);
		listView = refreshList.getRefreshableView();
		listView.setAdapter(adapter);

		// Inflated with no parent and only handed to CarSecurityTask; this code never adds it to
		// the list itself.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
	}

	private void setupRefresh() {
		// BOTH enables pull-down and pull-up, which the listener turns into task modes 0 and 1.
		refreshList.setMode(Mode.BOTH);

		refreshList.setScrollingWhileRefreshingEnabled(true);
		refreshList.setOnRefreshListener(new SecurityRefreshListener(this));
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		MenuItem refresh = menu.add(Menu.NONE, R.id.action_bar_refresh, Menu.NONE, R.string.refresh);
		refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.populateMenu(menu);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_bar_refresh:
			// Re-inflates the layout and rebuilds views, adapter and listener before reloading
			// with mode 0. The old list view is replaced, not refreshed in place, and messages
			// keeps its contents because the new adapter wraps the same list.
			super.setContentView(R.layout.carsecurity_activity);
			getSherlock();
			setupRefresh();
			executeTask(new CarSecurityTask(this, application, refreshList, footerView, adapter, messages, 0));
			return true;

		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature only takes effect before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.carsecurity_activity);

		actionBar = sherlockActionBar();// 获取ActionBar对象
		actionBar.setTitle(R.string.cardefend);// 设置标题
		actionBar.setDisplayHomeAsUpEnabled(true);// 设置显示应用程序图标左侧的图标为向左的Up箭头
		
		getSherlock();
		setupRefresh();

		executeTask(new CarSecurityTask(this, application, refreshList, footerView, adapter, messages, 0));
	}

}
