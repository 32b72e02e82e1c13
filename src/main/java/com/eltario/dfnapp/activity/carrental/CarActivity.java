/*
 * Lists car-rental promotions in a pull-to-refresh list. onCreate wires the adapter to a shared
 * items list and attaches refresh and item-click listeners, then runs the first load. loadData
 * hands the list view, footer, adapter and the same items list to a CarDiscountTask, so the task
 * and the adapter share one data list.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.CarActivityAdapter;
import com.eltario.dfnapp.task.CarDiscountTask;

import java.util.ArrayList;

public class CarActivity extends DfnSherlockActivity {

	/**
	 * Set to this activity in onCreate; the listeners read it to show screens and toasts.
	 */
	public Context context;

	private PullToRefreshListView listView;
	private ListView innerListView;
	private View footerView;
	public CarActivityAdapter adapter;
	/**
	 * Final and shared by reference with the adapter and each CarDiscountTask, so it must never be
	 * replaced, only changed in place.
	 */
	private final ArrayList items = new ArrayList();
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		actionBar = sherlockActionBar();
		setContentView(R.layout.car_activity);
		actionBar.setTitle(R.string.carrentalfavorable_text);
		actionBar.setDisplayHomeAsUpEnabled(true);

		context = CarActivity.this;
		listView = (PullToRefreshListView) this.findViewById(R.id.listView);
		adapter = new CarActivityAdapter(
				CarActivity.this, items);
		innerListView = listView.getRefreshableView();
		innerListView.setAdapter(adapter);
		footerView = this.getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		// Only pull-down refresh is enabled; there is no pull-up paging on this screen.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setScrollingWhileRefreshingEnabled(true);
		listView.setOnRefreshListener(new CarActivityRefreshListener(this));
		listView.setOnItemClickListener(new CarActivityItemClickListener(this));
		// The first load happens right away, without waiting for a pull.
		loadData();
	}

	/*
	 * 从远程获取促销活动信息
	 */
	public final void loadData() {
		// Each call starts a new task through executeTask with the same views and items, so a pull
		// and the first load work on one list.
		executeTask(new CarDiscountTask(this, application,
				listView, footerView, adapter, items));
	}

	@Override
	public final boolean handleMenuItem(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Every menu item is reported as handled, including ones that are not matched.
		return true;
	}
}
