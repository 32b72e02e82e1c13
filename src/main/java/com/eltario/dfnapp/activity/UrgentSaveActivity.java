/*
 * Shows a pull-to-refresh list with a header that holds two tappable contact rows and a dealer
 * search button. getSherlock looks up the view references and binds the adapter to dataList, and
 * setupListeners wires the clicks and the pull refresh. A GetUrgentSaveTask then receives those
 * views, the adapter and the list. Both setup methods must run in that order after each
 * setContentView, because setupListeners uses the references that getSherlock sets.
 */
package com.eltario.dfnapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.InsurePhoneAdapter;
import com.eltario.dfnapp.task.GetUrgentSaveTask;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;

public class UrgentSaveActivity extends DfnSherlockActivity implements View.OnClickListener {

	public static int sRefreshCount = 0;
	private ActionBar actionBar;

	RelativeLayout dlrLayout;
	TextView dlrNameView;
	TextView dlrConnectTelView;
	private RelativeLayout eightZeroZeroLayout;
	TextView eightZeroZeroNameView;
	TextView eightZeroZeroConnectTelView;
	private Button searchButton;

	PullToRefreshListView insureList;
	View headerView;
	View footerView;
	private ListView listView;
	InsurePhoneAdapter adapter;
	ArrayList dataList = new ArrayList();

	/**
	 * The header and footer are inflated without a parent, so they are not attached to any layout
	 * here; they are handed to the task instead. The list view comes from insureList, which must
	 * already exist in the current content view, so this runs after setContentView.
	 */
	private void getSherlock()
	{
		headerView = getLayoutInflater().inflate(R.layout.urgentsave_header_view, null);
		dlrLayout = (RelativeLayout) headerView.findViewById(R.id.dlr_layout);
		dlrNameView = (TextView) headerView.findViewById(R.id.dlr_name);
		dlrConnectTelView = (TextView) headerView.findViewById(R.id.dlr_connettel);
		eightZeroZeroLayout = (RelativeLayout) headerView.findViewById(R.id.eightzerozero_layout);
		eightZeroZeroNameView = (TextView) headerView.findViewById(R.id.eightzerozero_name);
		eightZeroZeroConnectTelView = (TextView) headerView.findViewById(R.id.eightzerozero_connettel);
		searchButton = (Button) headerView.findViewById(R.id.btn_dlr_search);
		insureList = (PullToRefreshListView) findViewById(R.id.insure_list);
        // The adapter wraps the same dataList instance that is later passed to the task, so both
        // work on one list.
        adapter = new InsurePhoneAdapter(this, dataList);
        listView = insureList.getRefreshableView();

        listView.setAdapter(adapter);
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
	}

	private void setupListeners()
	{
		dlrLayout.setOnClickListener(this);
		eightZeroZeroLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// Only pulling down from the top triggers a refresh, and scrolling stays enabled while a
		// refresh runs.
		insureList.setMode(Mode.PULL_FROM_START);
		insureList.setScrollingWhileRefreshingEnabled(true);
        insureList.setOnRefreshListener(new UrgentSaveRefreshListener(this));
	}

    /* (non-Javadoc)
     * @see com.eltario.dfnapp.activity.DfnSherlockActivity#populateMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public final boolean populateMenu(Menu menu)
    {
    	// 在Action Bar设置刷新
    	menu.add(0, R.id.action_bar_refresh, 0, R.string.refresh)
	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.populateMenu(menu);
    }

	/* (non-Javadoc)
     * @see com.eltario.dfnapp.activity.DfnSherlockActivity#handleMenuItem(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public final boolean handleMenuItem(MenuItem item)
    {
    	// Always returns true, so every item counts as handled, including ones no case matches.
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
            	setContentView(R.layout.urgentsave_activity);
            	// setContentView has just built new widgets, so the old references are stale.
            	// getSherlock and setupListeners must run again before the task receives them. The
            	// last task argument is true here and false in onCreate.
            	getSherlock();
    			setupListeners();
    			executeTask(new GetUrgentSaveTask(this,
    					application, insureList, headerView, footerView, adapter, dataList, dlrLayout, dlrNameView,
						dlrConnectTelView, eightZeroZeroNameView, eightZeroZeroConnectTelView, true));
    			break;
    		}
			default:
				break;
    	}
    	return true;
    }

    public void onClick(View view)
    {
		switch (view.getId())
		{
			case R.id.dlr_layout:
			{
				// The clicked view is the header row itself, so the number is read from the
				// TextView inside that row at the moment of the click.
				String telNumString = ((TextView) view.findViewById(R.id.dlr_connettel)).getText().toString();
		        Navigator.dialPhone(this, telNumString);
				break;
			}
			case R.id.btn_dlr_search:
			{
	            Intent intent = new Intent();
	            // DlrSearchActivity receives the value 3 under dlrsearch_type.
	            // overridePendingTransition must follow startActivity to replace the default
	            // animation for this switch.
	            intent.putExtra("dlrsearch_type", 3);
	            intent.setClass(this, DlrSearchActivity.class);
	            startActivity(intent);
	            overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
				break;
			}
			case R.id.eightzerozero_layout:
			{
				String telNumString = ((TextView) view.findViewById(R.id.eightzerozero_connettel)).getText().toString();
		        Navigator.dialPhone(this, telNumString);
				break;
			}
		}
    }

    /*
     * 初始化view，生成并执行GetUrgentSaveTask
     */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 控制progressbar显示在标题中
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// requestWindowFeature must come before setContentView, because Android refuses window
		// features once content is set.
		setContentView(R.layout.urgentsave_activity);
		// 设置标题
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.urgentsave_title);
		// 显示返回按钮
		actionBar.setDisplayHomeAsUpEnabled(true);
		getSherlock();
		setupListeners();
		executeTask(new GetUrgentSaveTask(this, application, insureList, headerView, footerView, adapter, dataList, dlrLayout, dlrNameView,
				dlrConnectTelView, eightZeroZeroNameView, eightZeroZeroConnectTelView, false));
	}
}
