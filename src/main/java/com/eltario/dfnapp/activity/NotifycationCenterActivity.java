/*
 * Shows the user's notifications in a pull-to-refresh list. getSherlock binds the list to a
 * NotificationAdapter over dataList and inflates a footer view. setupRefresh enables pulling from
 * both ends. GetNotificationTask receives these objects together with 0 and pageNumber to load the
 * data. The refresh menu item re-inflates the layout and repeats the same steps, building a new
 * adapter over the same list.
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
import com.eltario.dfnapp.adapter.NotificationAdapter;
import com.eltario.dfnapp.task.GetNotificationTask;

import java.util.ArrayList;

/**
 * 消息中心Activity
 */
public class NotifycationCenterActivity extends DfnSherlockActivity {
	
	/**
	 * This field is static, so it is shared by every instance of this activity.
	 */
	public static int pageIndex = 0;
	private ActionBar actionBar;
	
	PullToRefreshListView refreshListView;
	View footerView;
	private ListView listView;
	NotificationAdapter adapter;
	final ArrayList dataList = new ArrayList();
	/**
	 * Nothing in this class changes this value, so each GetNotificationTask created here receives
	 * 0 for it.
	 */
	int pageNumber = 0;
	
	/** module初始化 */
	private void getSherlock() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.notifycation_list);
		adapter = new NotificationAdapter(this,dataList);
		listView = refreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
	}
	
	/** 刷新初始化 */
	private void setupRefresh() {	
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// The listener is given this activity so it can reach the fields above.
		refreshListView.setOnRefreshListener(new NotifycationCenterRefreshListener(this));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.notificationcanter_activity);
		
		// 设置ActionBar
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.myinfo_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		getSherlock();
		setupRefresh();
		//加载通告信息数据Task启动
		executeTask(new GetNotificationTask(this, application, refreshListView, footerView, adapter, dataList, 0,pageNumber));
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, R.id.action_bar_refresh, 0, R.string.refresh);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.populateMenu(menu);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_bar_refresh:
			// The layout is re-inflated, so the views are new; getSherlock must rebind
			// refreshListView and the footer before the task receives them.
			setContentView(R.layout.notificationcanter_activity);
			getSherlock();
			setupRefresh();
			executeTask(new GetNotificationTask(this, application, refreshListView, footerView, adapter, dataList, 0,pageNumber));
			break;
		}
		return true;
	}

}
