/*
 * Swipeable setup-guide pages that reuse the help screen's layout and change only the title and
 * the pager adapter. The pager gets its adapter before the PageIndicator is bound, because the
 * indicator reads its pages from that adapter.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.CarwingsSettingPagerAdapter;
import com.eltario.dfnapp.fragment.DfnBaseFragmentActivity;
import com.viewpagerindicator.PageIndicator;

/**
 * 车主秘书设置中心：车载机上接收路线的设置步骤，按页滑动
 */
public class CarwingsSettingActivity extends DfnBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carwingshelp_activity);
		setTitle(R.string.carwingssetting_title);

		ViewPager viewPager = (ViewPager) findViewById(R.id.helppager);
		viewPager.setAdapter(new CarwingsSettingPagerAdapter(getSupportFragmentManager()));
		PageIndicator pageIndicator = (PageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
	}
}
