/*
 * Supplies a ViewPager with three help pages, each a CarwingsHelpFragment built from one layout in
 * the fixed layout table. The pager asks getCount for the page total and getItem for each page.
 */
package com.eltario.dfnapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.fragment.CarwingsHelpFragment;
import com.viewpagerindicator.IconPagerAdapter;

public final class CarwingsHelpPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	protected static final int[] layoutIds = new int[] { R.layout.carwingshelp_one_layout,
			R.layout.carwingshelp_two_layout, R.layout.carwingshelp_three_layout, };

	private int count = layoutIds.length;

	public CarwingsHelpPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final Fragment getItem(int position) {
		// The modulo wraps any position back into the table, so position 4 would map to index 1.
		return CarwingsHelpFragment.newInstance(layoutIds[position % layoutIds.length]);
	}

	@Override
	public final int getIconResId(int position) {
		return 0;
	}

}
