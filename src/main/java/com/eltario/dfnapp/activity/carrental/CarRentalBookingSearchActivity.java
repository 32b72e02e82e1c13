/*
 * Looks up car-rental reservations, either by the logged-in user's member number or by a phone
 * number the user types. Results fill a list that can be pulled both ways. searchBookings fills a
 * shared query map and starts a CarRentalBookingTask with the list view, footer, adapter, shared
 * items list and load type. A cancel button in a row reads that row's order number and runs a
 * CancelBookingTask. The refresh menu item rebuilds the views and searches again from page 1.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.CarRentalBookingAdapter;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.task.CarRentalBookingTask;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 租车预约配置信息、预约信息查询
 * 
 */
public class CarRentalBookingSearchActivity extends DfnSherlockActivity
		implements View.OnClickListener {

	private PullToRefreshListView pullToRefreshList;
	private ListView listView;
	private View footerView;
	private CarRentalBookingAdapter adapter;
	private final ArrayList items = new ArrayList();
	private ActionBar actionBar;

	// 根据电话查询预约单
	private LinearLayout phoneLayout;
	private EditText searchEditText;
	private Button searchButton;

	// 根据会员号，电话等查询条件来查询预约单
	private HashMap queryParams = new HashMap();
	public static String searchKeyword = "";
	public String rentCarNo = "";
	public String phoneNumber = "";
	/**
	 * Used in onClick to hide the soft keyboard before a click is handled.
	 */
	private InputMethodManager inputMethodManager;

	// 分页
	int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		actionBar = sherlockActionBar();

		setContentView(R.layout.carrentalbookingsearch_activity);
		actionBar.setTitle(R.string.carrentalbooking_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// 租车 预约配置信息、预约信息查询
		initViews();
		initListeners();
	}

	/*
	 * 初始化
	 */
	private void initViews() {

		inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.carrentalbooking_list);
		adapter = new CarRentalBookingAdapter(
				CarRentalBookingSearchActivity.this, items);
		listView = pullToRefreshList.getRefreshableView();
		listView.setAdapter(adapter);

		footerView = this.getLayoutInflater().inflate(R.layout.listview_footer,
				null);

		phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		searchEditText = (EditText) findViewById(R.id.search_et);
		searchButton = (Button) findViewById(R.id.search_btn);

		// A search starts on its own only for a logged-in user with a non-blank RENT_CAR_NO;
		// phoneNumber is still empty here, so the query goes by member number.
		if (application.isLoggedIn()) {
			HashMap hashMap = application.getPersonalInfo();
			if (!StringUtils.isBlank(hashMap.get("RENT_CAR_NO").toString())) {
				rentCarNo = hashMap.get("RENT_CAR_NO").toString();
				searchBookings(rentCarNo, phoneNumber, pageNo, 0);
				// 有会员号且登录成功了就查询预约信息
			}
		}
	}

	/*
	 * 初始化监听
	 */
	private void initListeners() {
		searchButton.setOnClickListener(this);
		// 点击 放大镜按钮 去查询预约单信息

		pullToRefreshList.setMode(Mode.BOTH);
		pullToRefreshList.setScrollingWhileRefreshingEnabled(true);
		pullToRefreshList
				.setOnRefreshListener(new CarRentalBookingSearchRefreshListener(
						this));
	}

	/*
	 * 前端检查查询参数并发起异步请求进行数据查询
	 */
	final void searchBookings(String custNo, String phone, int pageNumber, int type) {
		// A non-empty phone wins over the member number: the unused field is sent as an empty
		// string, and the page number is sent as text, so page 2 becomes "2".
		if (TextUtils.isEmpty(phone)) {
			// 存在会员号，根据会员号查询
			queryParams
					.put("CUSTNO", custNo);
			queryParams.put("PHONE", "");
			queryParams.put("PAGENO",
					pageNumber + "");
		} else {
			// 根据手机号查询
			queryParams.put("CUSTNO", "");
			queryParams.put("PHONE", phone);
			queryParams.put("PAGENO",
					pageNumber + "");
		}
		// The type is passed through to the task as is; every call in this class passes 0.
		executeTask(new CarRentalBookingTask(
				CarRentalBookingSearchActivity.this, application,
				pullToRefreshList, footerView, adapter, items,
				type, queryParams));
	}

	/**
	 * 取消预约租期
	 */
	public void onCarRentalBookingCancle(View view) {

		// Climbs two parents from the tapped button to the row view and reads that row's orderno
		// text, so it depends on the row layout keeping that nesting.
		String reserveOrderCode = ((TextView) ((View) view.getParent()
				.getParent()).findViewById(R.id.orderno)).getText().toString();
		executeTask(new CancelBookingTask(this, reserveOrderCode));
	}

	@Override
	public void onClick(View v) {

		// The keyboard is hidden for every click before the view id is checked.
		inputMethodManager.hideSoftInputFromWindow(
				v.getWindowToken(), 0);

		switch (v.getId()) {
		case R.id.search_btn:
			// 提交前先进行查询条件校验

			// 只有根据电话号码查询可能会进行分页操作
			pageNo = 1;

			phoneNumber = searchEditText.getText().toString();

			// 空校验
			if (TextUtils.isEmpty(phoneNumber)) {
				Navigator.showToastResource(
						CarRentalBookingSearchActivity.this,
						R.string.phoneinputhit);
				return;
			}

			// Only a phone number that is both non-empty and valid reaches the search; each
			// failure shows its own toast and stops.
			boolean validFlag = StringUtils.isValidPhone(phoneNumber);
			if (!validFlag) {
				Navigator.showToastResource(
						CarRentalBookingSearchActivity.this,
						R.string.phoneformaterror);
				return;
			}

			// A phone search sends an empty member number, so searchBookings takes the phone
			// branch.
			searchBookings("", phoneNumber, pageNo, 0);
			break;
		}
	}

	@Override
	public final boolean populateMenu(final Menu menu) {

		// The refresh item is shown in the action bar with its text when there is room.
		menu.add(Menu.NONE, R.id.action_bar_refresh, Menu.NONE,
				R.string.refresh).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.populateMenu(menu);
	}

	@Override
	public final boolean handleMenuItem(final MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		case R.id.action_bar_refresh:

			// 重新加载
			setContentView(R.layout.carrentalbookingsearch_activity);
			initViews();
			initListeners();

			pageNo = 1;
			searchBookings(rentCarNo, phoneNumber, pageNo, 0);

			break;
		}
		return true;
	}
}
