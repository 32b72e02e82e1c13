/*
 * Lists the user's care or fix booking records in a pull-to-refresh list, with one action-bar tab
 * per booking type. Selecting or reselecting a tab, or tapping refresh, all go through
 * loadBookings. loadBookings rebuilds the layout, list and adapter, clears the shared items list,
 * and starts a CareFixBookingInfoTask from offset 0 for the current bookingType. A cancel button
 * in each row starts a CancelBookingTask for that row's order code. Adding the first tab is what
 * triggers the first load, so onCreate makes no load call of its own.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.CarFixBookingAdapter;
import com.eltario.dfnapp.task.CareFixBookingInfoTask;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 保养维修预约记录：保养、维修两个标签，未确认的预约可取消
 */
public class CareFixBookingInfoActivity extends DfnSherlockActivity implements ActionBar.TabListener {
	public static int repairBookingId = 0;// 已加载的最后一条预约ID（加载更多用）

	Context context;
	PullToRefreshListView pullToRefreshList;
	View footerView;
	CarFixBookingAdapter adapter;
	/**
	 * This one list is passed to each new adapter and to the loading task, so clearing it empties
	 * what both of them see.
	 */
	final ArrayList items = new ArrayList();
	int bookingType = 1;// 预约类型(1-保养预约，2-维修预约)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any content view is set, since window features must be requested before
		// setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		context = this;
		ActionBar actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.carefixbookinginfo_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// 选中第一个标签时加载保养预约记录
		actionBar.addTab(actionBar.newTab().setText(R.string.carebooking_text).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.fixbooking_text).setTabListener(this));
	}

	/** 重新加载布局并获取当前类型的预约记录 */
	private void loadBookings() {
		// The whole layout is set again on every load, so the list, footer and refresh listener
		// are recreated each time.
		setContentView(R.layout.carefixbookinginfo_activity);
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.carefixbookinginfo_list);
		items.clear();
		adapter = new CarFixBookingAdapter(this, items);
		pullToRefreshList.getRefreshableView().setAdapter(adapter);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		// BOTH lets pull-down and pull-up each fire the CareFixRefreshListener.
		pullToRefreshList.setMode(Mode.BOTH);
		pullToRefreshList.setScrollingWhileRefreshingEnabled(true);
		pullToRefreshList.setOnRefreshListener(new CareFixRefreshListener(this));
		// Offset 0 asks for the first page. The footer view is passed to the task and is not added
		// to the list here.
		executeTask(new CareFixBookingInfoTask(this, application, pullToRefreshList, footerView, adapter, items, 0,
				bookingType));
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		menu.add(0, R.id.action_bar_add, 0, R.string.bookingadd).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, R.id.action_bar_refresh, 1, R.string.refresh).setShowAsAction(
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
			loadBookings();
			break;
		case R.id.action_bar_add:
			Navigator.openCareFixBooking(this);
			// Once the booking screen is opened, this screen closes so it does not stay behind it.
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions start at 0 and type codes start at 1. For example, the second tab has
		// position 1 and gives type 2, fix bookings.
		bookingType = tab.getPosition() + 1;
		loadBookings();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// 切换由onTabSelected处理
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Reselecting the current tab reloads its records, so it acts as a refresh.
		loadBookings();
	}

	/** 列表项“取消预约”按钮（布局 android:onClick） */
	public void onCareFixCancleBooking(View view) {
		// Climbs from the tapped button up its parents until it reaches a view that contains
		// customername. That row view holds the booking map as the tag of its customername child.
		View row = view;
		while (row.findViewById(R.id.customername) == null)
			row = (View) row.getParent();
		HashMap booking = (HashMap) row.findViewById(R.id.customername).getTag();
		// The row's map must contain RESERVE_ORDER_CODE, because its value is converted with
		// toString.
		executeTask(new CancelBookingTask(this, booking.get("RESERVE_ORDER_CODE").toString()));
	}
}
