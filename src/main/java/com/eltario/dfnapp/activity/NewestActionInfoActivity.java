/*
 * Lists recent dealer events in a pull-to-refresh list and opens the detail screen for one of
 * them. getSherlock binds the list view to an ActionInfoAdapter over dataList and inflates a
 * footer view. setupRefresh enables pulling from both ends. GetNewestActionTask then receives all
 * of these objects, plus 0, to fill the list. The refresh menu item re-inflates the layout and
 * repeats the same three steps. Each row's view tag holds a map of event fields, which
 * onActionReadOriginalClick copies into Intent extras for NewestActionDetailActivity.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.content.Intent;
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
import com.eltario.dfnapp.adapter.ActionInfoAdapter;
import com.eltario.dfnapp.task.GetNewestActionTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 最近4S店活动
 */
public class NewestActionInfoActivity extends DfnSherlockActivity {
	
	/**
	 * These fields are static, so their values are shared by every instance of this activity and
	 * outlive any one instance.
	 */
	public static int pageIndex = 0;
	public static String pageTitle = "";
	private Context context;
	private ActionBar actionBar;
	
	PullToRefreshListView refreshListView;
	View footerView;
	private ListView listView;
	ActionInfoAdapter adapter;
	/**
	 * The same list instance is handed to every adapter and task this activity creates, including
	 * the new ones made on a menu refresh.
	 */
	final ArrayList dataList = new ArrayList();
	
	/** module初始化 */
	private void getSherlock() {
		context = this;
		refreshListView = (PullToRefreshListView) findViewById(R.id.prlist_newest_action);
		adapter = new ActionInfoAdapter(this, dataList);
		listView = refreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		// The footer is inflated with no parent and is not attached here; it is passed to the
		// loading task.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
	}
	
    /** 刷新初始化 */
	private void setupRefresh() {	
		// Mode.BOTH lets the user pull down at the top and pull up at the bottom of the list, and
		// both gestures reach the same listener.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setOnRefreshListener(new NewestActionRefreshListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.newestactioninfo_activity);
		
		// 设置ActionBar
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.newest_action_text);
		actionBar.setDisplayHomeAsUpEnabled(true);
		getSherlock();
		setupRefresh();
		// The trailing 0 is also what the menu refresh passes, so a refresh starts the task the
		// same way the first load does.
		executeTask(new GetNewestActionTask(this, application, refreshListView, footerView, adapter, dataList, 0));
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
			// Calling setContentView again replaces the whole view hierarchy. The old list and
			// footer are dropped, so getSherlock and setupRefresh must run again to bind the
			// fields to the new views before the task uses them.
			setContentView(R.layout.newestactioninfo_activity);
			getSherlock();
			setupRefresh();
			executeTask(new GetNewestActionTask(this, application, refreshListView, footerView, adapter, dataList, 0));
			break;
		}
		return true;
	}

	/**
	 * 点击跳转，阅读全文
	 * 
	 * @param view
	 */
	@SuppressWarnings("rawtypes")
	public void onActionReadOriginalClick(View view){
		// The row tag must be a HashMap, and every key read below must map to a non-null value,
		// because toString is called on each one.
		HashMap dataMap = (HashMap)view.getTag();
		Intent intent = new Intent(this,NewestActionDetailActivity.class);
		intent.putExtra("ActionTitle", dataMap.get("ACTION_NAME").toString());
		// The detail screen later trims this value to the text before its first space.
		intent.putExtra("JoinEndTime", dataMap.get("JOIN_DATE_END").toString());
		intent.putExtra("ActionPicUrl", dataMap.get("ACTION_PIC").toString());
		intent.putExtra("ActionNote", dataMap.get("ACTION_NOTE").toString());
		intent.putExtra("ActionIsReply", dataMap.get("IS_REPLY").toString());
		intent.putExtra("ActionType", dataMap.get("ACTION_TYPE").toString());
		intent.putExtra("ActionCode", dataMap.get("ACTION_CODE").toString());
		intent.putExtra("ActionDLRCode", dataMap.get("DLR_CODE").toString());
		startActivity(intent);
		// Applied right after startActivity, so the detail screen slides in while this screen
		// stays in place.
		overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}
}
