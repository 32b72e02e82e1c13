package com.eltario.dfnapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.fragment.BaseFragment;
import com.eltario.dfnapp.fragment.CareBookingFragment;
import com.eltario.dfnapp.fragment.DfnBaseFragmentActivity;
import com.eltario.dfnapp.fragment.FixBookingFragment;

/**
 * 保养维修预约：保养预约、维修预约两页
 */
public class CareFixBookingFragmentActivity extends DfnBaseFragmentActivity implements View.OnClickListener {
	private TextView careTitle;
	private TextView fixTitle;
	private CareBookingFragment careFragment;
	private FixBookingFragment fixFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carefixbooking_activity);
		setTitle(R.string.func_care_fixbooking);

		careTitle = (TextView) findViewById(R.id.carebooking_title);
		fixTitle = (TextView) findViewById(R.id.fixbooking_title);
		careTitle.setOnClickListener(this);
		fixTitle.setOnClickListener(this);

		careFragment = new CareBookingFragment(application, this, this);
		fixFragment = new FixBookingFragment(application, this, this);
		// 默认显示保养预约
		showFragment(careFragment, careTitle, fixTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carebooking_title:
			showFragment(careFragment, careTitle, fixTitle);
			break;
		case R.id.fixbooking_title:
			showFragment(fixFragment, fixTitle, careTitle);
			break;
		}
	}

	/** 显示选中的预约页，并标出当前标题 */
	private void showFragment(BaseFragment fragment, TextView selected, TextView other) {
		selected.setClickable(false);
		selected.setBackgroundResource(R.color.themered);
		other.setClickable(true);
		other.setBackgroundResource(android.R.color.darker_gray);
		getSupportFragmentManager().beginTransaction().replace(R.id.carefixbooking_content, fragment).commit();
	}
}
