/*
 * Hosts the first-run guide pages in a ViewPager with a line indicator. As a SelectionCallback,
 * its clear method ends the guide by saving that it was shown, opening the guide screen and
 * finishing itself. Page selection needs no action.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.GuidePagerAdapter;
import com.eltario.dfnapp.dial.SelectionCallback;
import com.eltario.dfnapp.fragment.DfnBaseFragmentActivity;
import com.eltario.dfnapp.model.SystemSettings;
import com.eltario.dfnapp.util.Navigator;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class GuideFragmentActivity extends DfnBaseFragmentActivity implements SelectionCallback {

	private GuidePagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private PageIndicator pageIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.first_guide_activity);
		pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.guidepager);
		viewPager.setAdapter(pagerAdapter);
		pageIndicator = (LinePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so no superclass key-down handling runs while the
		// guide pages are shown.
		return false;
	}

	@Override
	public final void clear() {
		// The flag is saved before navigating, so it is recorded even though this activity
		// finishes right after.
		SystemSettings.getInstance(this).markGuidPageShown();
		Navigator.openGuide(this);
		this.finish();
	}

	@Override
	public final void select(int position) {

	}

}
