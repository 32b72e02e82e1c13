/*
 * Shows the member's point-spending records in a pull-to-refresh list, with the member's name and
 * card number above it. getSherlock binds the list to a PointConsumeBillAdapter over dataList,
 * inflates a footer and fills those header fields from the application's personal info.
 * setupRefresh enables pulling from both ends. GetPointConsumeBillTask receives these objects and
 * 0 to load the records. The refresh item re-inflates the layout and repeats the same steps.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.PointConsumeBillAdapter;
import com.eltario.dfnapp.task.GetPointConsumeBillTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分消费明细查询
 */
public class PointConsumeBillActivity extends DfnSherlockActivity {
	
	/**
	 * This field is static, so it is shared by every instance of this activity.
	 */
	public static int pageIndex = 0;
	private ActionBar actionBar;
	private TextView memberNameView;
	private TextView memberCardNoView;
	
	PullToRefreshListView refreshListView;
	View footerView;
	private ListView listView;
	PointConsumeBillAdapter adapter;
	/**
	 * The same list instance is given to each adapter and task, including after a refresh.
	 */
	final ArrayList dataList = new ArrayList();
	
    /** module初始化 */
	@SuppressWarnings("unchecked")
	private void getSherlock() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.prlist_point_bill);
		adapter = new PointConsumeBillAdapter(this, dataList);
		listView = refreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		// When personal info is null, the header views keep whatever text the layout gives them. A
		// missing key prints as "null", because String.valueOf(null) returns that string.
		HashMap perInfo = application.getPersonalInfo();
		if (perInfo!=null) {
			memberNameView = (TextView)findViewById(R.id.tv_member_name);
			memberNameView.setText(String.valueOf(perInfo.get("CUST_NAME")));
			memberCardNoView = (TextView)findViewById(R.id.tv_member_cardno);
			memberCardNoView.setText(String.valueOf(perInfo.get("IC_CARD_NO")));
		}
	}
	
	/** 刷新初始化 */
	private void setupRefresh() {	
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// The listener gets this activity so it can reach refreshListView, footerView, adapter and
		// dataList.
		refreshListView.setOnRefreshListener(new PointConsumeBillRefreshListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.pointconsumebill_activity);
		
		// 设置ActionBar
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.pointspenddetail);
		actionBar.setDisplayHomeAsUpEnabled(true);
		getSherlock();
		setupRefresh();
		executeTask(new GetPointConsumeBillTask(this, application, refreshListView, footerView, adapter, dataList, 0));
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, R.id.action_bar_refresh, 1, R.string.refresh);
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
			// The views are new after re-inflation, so getSherlock must run again; it rebinds the
			// list and refills the member header.
			setContentView(R.layout.pointconsumebill_activity);
			getSherlock();
			setupRefresh();
			// Passes the same 0 as onCreate, so a menu refresh starts the task the same way the
			// first load does.
			executeTask(new GetPointConsumeBillTask(this, application, refreshListView, footerView, adapter, dataList, 0));
			break;
		}
		return true;
	}
}
