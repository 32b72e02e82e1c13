/*
 * Swipeable help pages. A ViewPager gets its pages from CarwingsHelpPagerAdapter, backed by this
 * activity's support fragment manager, and the PageIndicator is bound to that pager. The adapter
 * is set first because setViewPager needs a pager that already has one.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.CarwingsHelpPagerAdapter;
import com.eltario.dfnapp.fragment.DfnBaseFragmentActivity;
import com.viewpagerindicator.PageIndicator;

/**
 * 车主秘书帮助：行程助手使用步骤，按页滑动
 */
public class CarwingsHelpActivity extends DfnBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carwingshelp_activity);
		setTitle(R.string.carwingshelp_title);

		ViewPager viewPager = (ViewPager) findViewById(R.id.helppager);
		viewPager.setAdapter(new CarwingsHelpPagerAdapter(getSupportFragmentManager()));
		PageIndicator pageIndicator = (PageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
	}
}
