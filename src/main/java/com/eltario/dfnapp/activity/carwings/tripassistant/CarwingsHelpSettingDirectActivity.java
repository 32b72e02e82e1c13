/*
 * Help menu with two rows. One row opens the usage help pages and the other opens the in-car unit
 * setup guide, both through Navigator. The home button closes the screen, and handleMenuItem
 * returns true for every item.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.util.Navigator;

/**
 * 行程助手帮助目录：进入使用帮助或车载机设置指引
 */
public class CarwingsHelpSettingDirectActivity extends DfnSherlockActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carwingshelpsettingdirect_activity);

		ActionBar actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.action_bar_help);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Both rows use this activity as their click listener, and onClick tells them apart by
		// view ID.
		findViewById(R.id.carwingshelp_layout).setOnClickListener(this);
		findViewById(R.id.carwingssetting_layout).setOnClickListener(this);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carwingshelp_layout:
			Navigator.openCarwingsHelp(this);
			break;
		case R.id.carwingssetting_layout:
			Navigator.openCarwingsSetting(this);
			break;
		// Any other clicked view is ignored.
		default:
			break;
		}
	}
}
