/*
 * Shows the signed-in customer's name, plate number and repair progress. After the views are
 * bound, populateData writes the name and plate from the application's personal info map. It then
 * starts a FixProgressTask with the VIN read from UserInfoStore. populateData itself fills only
 * the name and plate views. The refresh item sets the layout again and repeats binding and
 * loading.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.UserInfoStore;

import java.util.HashMap;

public class FixProgressActivity extends DfnSherlockActivity {
	Context context;
	private ActionBar actionBar;
	private TextView customNameView;
	TextView statusView;
	private TextView carNoView;
	TextView dlrView;
	TextView handoverTimeView;
	TextView leftTextView;
	TextView centerTextView;
	TextView rightTextView;
	TextView progressView; // 工作进度
	ImageView leftCircleView;
	ImageView centerCircleView;
	ImageView rightCircleView;

	/**
	 * Must run after each setContentView, since it looks up every view in the current layout;
	 * context is also set here for the later UserInfoStore lookup.
	 */
	private void getSherlock() {
		context = this;
		customNameView = (TextView) findViewById(R.id.custom_name);
		statusView = (TextView) findViewById(R.id.currentstatus);
		carNoView = (TextView) findViewById(R.id.carno);
		dlrView = (TextView) findViewById(R.id.fixdlr);
		handoverTimeView = (TextView) findViewById(R.id.predicthandovercartime);
		leftTextView = (TextView) findViewById(R.id.lefttext);
		rightTextView = (TextView) findViewById(R.id.righttext);
		centerTextView = (TextView) findViewById(R.id.centertext);
		progressView = (TextView) findViewById(R.id.currentprogress);
		leftCircleView = (ImageView) findViewById(R.id.leftcircle);
		centerCircleView = (ImageView) findViewById(R.id.centercircle);
		rightCircleView = (ImageView) findViewById(R.id.rightcircle);
	}

	private void populateData() {
		HashMap info = this.application.getPersonalInfo();
		String nameStr = this.getResources().getString(R.string.hello_text);
		// The map must hold CUST_NAME and CAR_LICENSE_NO, otherwise toString is called on null.
		// The greeting resource is joined directly to the name with no separator added, so
		// greeting G and name N give GN.
		nameStr += info.get("CUST_NAME").toString();
		customNameView.setText(nameStr);
		carNoView.setText(info.get("CAR_LICENSE_NO").toString());

		// 获取维修进度信息
		String vin = UserInfoStore.getInstance(context).getVin();
		// The task is given only the activity and the VIN, not any of the views.
		executeTask(new FixProgressTask(this, vin));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixprogress_activity);
		this.actionBar = sherlockActionBar();
		this.actionBar.setTitle(R.string.fixprogress_title);
		this.actionBar.setDisplayHomeAsUpEnabled(true);

		getSherlock();
		populateData();
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_bar_refresh, 0, R.string.refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_bar_refresh:

			// Re-inflates the layout, so getSherlock must rebind the fields before populateData
			// writes to them.
			setContentView(R.layout.fixprogress_activity);

			getSherlock();
			populateData();

			break;
		default:
			break;
		}
		return true;
	}
}
