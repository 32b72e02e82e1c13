/*
 * Lists used car assessment bookings in a pull-to-refresh list and lets the user cancel one or
 * start a new booking. getSherlock binds the adapter to dataList, and setupListeners allows
 * refresh from either end. On each resume, and on the refresh menu item, a
 * GetUsedCarAssessmentInfoTask receives the list, footer, adapter and dataList, with 0 as its last
 * argument. Cancelling passes the chosen booking id through the static selectedBookingId.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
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
import com.eltario.dfnapp.adapter.UsedCarAssessmentAdapter;
import com.eltario.dfnapp.task.GetUsedCarAssessmentInfoTask;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;

public class UsedCarAssessmentInfoActivity extends DfnSherlockActivity
{
	/**
	 * onUsedCarCancleBooking writes this just before CancelReservationTask is created. Because the
	 * field is static, the value outlives this instance.
	 */
	public static String selectedBookingId = "";

	Context context;

	PullToRefreshListView pullToRefreshList;
	View footerView;
	private ListView listView;
	UsedCarAssessmentAdapter adapter;
	
	private ActionBar actionBar;

	final ArrayList dataList = new ArrayList();
	public static int sPageCount = 0;

	private void getSherlock()
	{
		this.context = this;
		// 获取pullToRefreshListView控件
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.prlist_used_car_info);
		// 设置adapter
		adapter = new UsedCarAssessmentAdapter(this, dataList, application);
		listView = pullToRefreshList.getRefreshableView();
		listView.setAdapter(adapter);
		// 初始化footer
		footerView = this.getLayoutInflater().inflate(R.layout.listview_footer, null);
	}

	private void setupListeners()
	{
		// 更改listview刷新的模式
		pullToRefreshList.setMode(Mode.BOTH);
		// Mode.BOTH allows refresh gestures from both the top and the bottom of the list.
		pullToRefreshList.setScrollingWhileRefreshingEnabled(true);
		pullToRefreshList.setOnRefreshListener(new UsedCarAssessmentRefreshListener(this));
	}
	
	/* (non-Javadoc)
     * @see com.eltario.dfnapp.activity.DfnSherlockActivity#populateMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public final boolean populateMenu(Menu menu)
    {
    	// 在Action Bar设置添加
    	menu.add(0, R.id.action_bar_add, 0, R.string.bookingadd)
	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	// 在Action Bar设置刷新
    	menu.add(0, R.id.action_bar_refresh, 1, R.string.refresh)
	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // The add item has order 0 and refresh has order 1, so add comes first when both fit.
        return super.populateMenu(menu);
    }
    
    /* (non-Javadoc)
     * @see com.eltario.dfnapp.activity.DfnSherlockActivity#handleMenuItem(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public final boolean handleMenuItem(MenuItem item)
    {
    	switch (item.getItemId())
    	{
    		case android.R.id.home:
    		{
    			finish();
    			break;
    		}
    		case R.id.action_bar_refresh:
    		{
    			// 重新加载布局并刷新数据
    			this.setContentView(R.layout.usedcarassessmentinfo_activity);
    			// A new content view means new widgets, so the references and listeners are
    			// rebuilt before the task runs.
    			getSherlock();
    			setupListeners();
    			executeTask(new GetUsedCarAssessmentInfoTask(this,
    					application, pullToRefreshList, footerView, adapter, dataList, 0));
    			break;
    		}
    		case R.id.action_bar_add:
    		{
    			// This screen finishes after opening the booking form, so it is no longer on the
    			// back stack when that form closes.
    			Navigator.openUsedCarAssessment(this);
    			finish();
    			break;
    		}
			default:
				break;
    	}
    	return true;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature request must precede setContentView. No task runs in onCreate,
		// because onResume follows it and loads the data.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.usedcarassessmentinfo_activity);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.usedcarassessmentinfo);
		actionBar.setDisplayHomeAsUpEnabled(true);
		getSherlock();
		setupListeners();
	}

	// 当Activity可见时
	@Override
	protected void onResume()
	{
		super.onResume();
		// This also runs on first display, so the list reloads on every resume.
		executeTask(new GetUsedCarAssessmentInfoTask(this,
				application, pullToRefreshList, footerView, adapter, dataList, 0));
	}

	public void onUsedCarCancleBooking(View view)
	{
		// The clicked view must carry a tag, since toString is called on it.
		Object obj = view.getTag();
		UsedCarAssessmentInfoActivity.selectedBookingId = obj.toString();

		executeTask(new CancelReservationTask(this));
	}
}
