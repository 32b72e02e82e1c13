/*
 * Menu screen for the user's business records, where each of eight rows opens another screen when
 * tapped. onCreate registers every row with this activity as its click listener, and onClick tells
 * the rows apart by view ID. Four rows go through Navigator helpers. The other four start an
 * activity directly through openActivity, which uses a slide-in transition. The home button closes
 * the screen.
 */
package com.eltario.dfnapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;

/**
 * 我的业务：预约、评估记录及维修、理赔进度，推荐车型，续保询价记录
 */
public class BusinessCenterActivity extends DfnSherlockActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businesscenter_activity);
		ActionBar actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.mybusiness_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Each row registered here needs a matching case in onClick; otherwise tapping it does
		// nothing.
		findViewById(R.id.rl_carefix_bookinginfo).setOnClickListener(this);
		findViewById(R.id.rl_agency_bookinginfo).setOnClickListener(this);
		findViewById(R.id.rl_usedcar_assessmentinfo).setOnClickListener(this);
		findViewById(R.id.rl_fix_progress).setOnClickListener(this);
		findViewById(R.id.rl_claim_progress).setOnClickListener(this);
		findViewById(R.id.rl_fix_history).setOnClickListener(this);
		findViewById(R.id.rl_commend_carinfo).setOnClickListener(this);
		findViewById(R.id.rl_insure_continue).setOnClickListener(this);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, including ones not handled above.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_carefix_bookinginfo:
			Navigator.openCareFixBookingInfo(this);
			break;
		case R.id.rl_agency_bookinginfo:
			Navigator.openAgencyBookingInfo(this);
			break;
		case R.id.rl_usedcar_assessmentinfo:
			Navigator.openUsedCarAssessmentInfo(this);
			break;
		case R.id.rl_fix_progress:
			openActivity(FixProgressActivity.class);
			break;
		case R.id.rl_claim_progress:
			openActivity(ClaimProgressActivity.class);
			break;
		case R.id.rl_fix_history:
			openActivity(FixHistoryActivity.class);
			break;
		case R.id.rl_commend_carinfo:
			openActivity(CommendCarInfoActivity.class);
			break;
		case R.id.rl_insure_continue:
			Navigator.openBussinessInsureContinue(this);
			break;
		}
	}

	/**
	 * Starts the given activity and swaps the default transition for the swip_in/swip_stay pair.
	 * overridePendingTransition has to come right after startActivity to apply to that launch.
	 */
	private void openActivity(Class activityClass) {
		startActivity(new Intent(this, activityClass));
		overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}
}
