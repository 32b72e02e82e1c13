/*
 * Two-page booking screen in which TwoPageFragmentActivity swaps the care-booking and fix-booking
 * fragments in one content area. setContentView must run before initPages, because initPages looks
 * up both title views in that layout.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.fragment.CareBookingFragment;
import com.eltario.dfnapp.fragment.FixBookingFragment;

/**
 * 保养维修预约：保养预约、维修预约两页
 */
public class CareFixBookingFragmentActivity extends TwoPageFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carefixbooking_activity);
		setTitle(R.string.func_care_fixbooking);
		// 默认显示保养预约
		initPages(R.id.carefixbooking_content,
				R.id.carebooking_title, new CareBookingFragment(application, this, this),
				R.id.fixbooking_title, new FixBookingFragment(application, this, this));
	}
}
