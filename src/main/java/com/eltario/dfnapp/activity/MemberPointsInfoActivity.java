/*
 * Shows member point balances in a list header and point records in a pull-to-refresh list.
 * getSherlock inflates the header and binds the list and adapter, and initRefresh wires pull-down
 * refresh. fillPointsInfo writes the balances and end date from the map passed in the launch
 * intent. A GetMemberVirtualPointsTask then receives the list, header, footer, adapter and data
 * list. The refresh item repeats these steps on a new layout; a second item opens the point
 * spending bill screen.
 */
package com.eltario.dfnapp.activity;

import android.content.Intent;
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
import com.eltario.dfnapp.adapter.VirtualPointsAdapter;
import com.eltario.dfnapp.task.GetMemberVirtualPointsTask;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberPointsInfoActivity extends DfnSherlockActivity {

	private ActionBar actionBar;

	PullToRefreshListView refreshList;
	VirtualPointsAdapter adapter;
	/**
	 * Kept across refreshes while the adapter is recreated, so a rebuilt adapter begins with the
	 * rows already loaded.
	 */
	ArrayList dataList = new ArrayList();
	private ListView listView;
	View headerView;
	View footerView;

	private TextView pvBalanceView; // pv点余额
	private TextView dlrBalanceView; // 经销商点余额
	private TextView pvValidDayView; // 有效期
	private TextView dlrValidDayView; // dlr有效期
	private double pvCanUsePoint = 0.0; // pv可用点
	private double dlrCanUsePoint = 0.0; // dlr可用点
	private String endDate = "";

	private void getSherlock() {
		// Header and footer are inflated without a parent and are not added to the list here; both
		// go to the task.
		headerView = getLayoutInflater().inflate(R.layout.membervirtual_header_view, null);
		pvBalanceView = (TextView) headerView.findViewById(R.id.pv_balance);
		dlrBalanceView = (TextView) headerView.findViewById(R.id.dlr_balance);
		pvValidDayView = (TextView) headerView.findViewById(R.id.pv_validay);
		dlrValidDayView = (TextView) headerView.findViewById(R.id.dlr_validay);

		refreshList = (PullToRefreshListView) this.findViewById(R.id.membervirtual_list);
		adapter = new VirtualPointsAdapter(this, dataList);
		listView = refreshList.getRefreshableView();
		listView.setAdapter(adapter);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
	}

	private void initRefresh() {
		// Only a pull down from the top triggers a refresh; pulling at the end of the list does
		// not.
		refreshList.setMode(Mode.PULL_FROM_START);
		refreshList.setScrollingWhileRefreshingEnabled(true);
		refreshList.setOnRefreshListener(new MemberPointsRefreshListener(this));
	}

	private void fillPointsInfo() {

		// When the extra is absent, the header keeps its layout text and the fields stay at 0.0
		// and empty; the extras bundle itself must be present.
		if (this.getIntent().getExtras().getSerializable("intentextra_nametag") != null) {

			HashMap<String, Object> balanceDetailMap = (HashMap<String, Object>) this.getIntent().getExtras()
					.getSerializable("intentextra_nametag");

			// The map must carry PV_CAN_USE_POINT, DLR_CAN_USE_POINT and END_DATE, and non-numeric
			// text makes parseDouble throw NumberFormatException. Example: "120" parses to 120.0
			// and is shown as "120.0" by the string concatenation below.
			pvCanUsePoint = Double.parseDouble(balanceDetailMap.get("PV_CAN_USE_POINT").toString());
			dlrCanUsePoint = Double.parseDouble(balanceDetailMap.get("DLR_CAN_USE_POINT").toString());
			endDate = balanceDetailMap.get("END_DATE").toString();

			pvBalanceView.setText(pvCanUsePoint + "");
			dlrBalanceView.setText(dlrCanUsePoint + "");
			pvValidDayView.setText(endDate);
			// The one END_DATE value fills both validity views.
			dlrValidDayView.setText(endDate);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.membervirtual_layout);
		this.actionBar = sherlockActionBar();
		this.actionBar.setTitle(R.string.pointsdetail_title);
		this.actionBar.setDisplayHomeAsUpEnabled(true);

		getSherlock();
		initRefresh();
		// Must follow getSherlock, which binds the header TextViews written here.
		fillPointsInfo();

		executeTask(new GetMemberVirtualPointsTask(this, application, refreshList, headerView, footerView, adapter, dataList));
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_bar_refresh, 0, R.string.refresh).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(Menu.NONE, R.id.action_bar_search, 1, R.string.pointspenddetail).setShowAsAction(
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

			setContentView(R.layout.membervirtual_layout);

			getSherlock();
			initRefresh();
			// Re-reads the same launch intent, so a refresh shows the balances passed at launch
			// rather than newer ones.
			fillPointsInfo();

			executeTask(new GetMemberVirtualPointsTask(this, application, refreshList, headerView, footerView, adapter, dataList));
			break;
		case R.id.action_bar_search: // 积分消费明细
			startActivity(new Intent(this, PointConsumeBillActivity.class));
			overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			break;
		default:
			break;
		}
		return true;
	}
}
