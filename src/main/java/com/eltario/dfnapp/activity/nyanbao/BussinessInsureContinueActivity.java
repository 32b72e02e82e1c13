/*
 * Shows a pull-to-refresh list of insurance-renewal records, with a menu action that leads to the
 * renewal enquiry form. onCreate builds the list, then starts a GetInsureContinueTask. That task
 * is handed the list view, the footer view, the adapter, the shared dataList and pageIndex. The
 * adapter renders the same dataList the task is given. Refresh gestures at either end of the list
 * go to a BussinessInsureContinueRefreshListener built on this activity.
 */
package com.eltario.dfnapp.activity.nyanbao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.InsureContinueAdapter;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.task.GetInsureContinueTask;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;

public class BussinessInsureContinueActivity extends DfnSherlockActivity
{
	private ActionBar actionBar;
	PullToRefreshListView listView;
	InsureContinueAdapter adapter;
	View footerView;

    int pageIndex = 0;
	/**
	 * The same list instance goes to both the adapter and the loading task, so the task can fill
	 * it in place; final keeps that shared reference fixed.
	 */
	final ArrayList dataList = new ArrayList();
	public static int counter = 0;
	@Override
	public final boolean populateMenu(com.actionbarsherlock.view.Menu menu)
	{
		menu.add(0, R.id.action_bar_search, 0, R.string.order).setShowAsAction(5);
		return super.populateMenu(menu);
	}

	@Override
	public final boolean handleMenuItem(com.actionbarsherlock.view.MenuItem menuItem)
	{
		switch (menuItem.getItemId()) {
		case android.R.id.home:
				finish();
			break;
		case R.id.action_bar_search:
        	Navigator.openBussinessInsureContinueEnquiry(this);
        	// Finishing after opening the enquiry screen removes this list from the back stack.
        	this.finish();
			break;
		}
		return true;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bussiness_insure_continue_activity);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.bussiness_insure_continue);
		actionBar.setDisplayHomeAsUpEnabled(true);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new InsureContinueAdapter(this, dataList);
		listView.setAdapter(adapter);
		// Inflated without a parent; here it is only handed to the task and is not attached to the
		// list.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        listView.setMode(Mode.BOTH);
        listView.setScrollingWhileRefreshingEnabled(true);
        listView.setOnRefreshListener(new BussinessInsureContinueRefreshListener(this));
        executeTask(new GetInsureContinueTask(this,this.application, listView, footerView, adapter, dataList,pageIndex));
	}
}
