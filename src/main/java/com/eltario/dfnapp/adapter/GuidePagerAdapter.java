/*
 * Supplies the pages of a view pager that also works with an icon page indicator. Each page is a
 * GuideFragment built from one of three layouts.
 */
package com.eltario.dfnapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.fragment.GuideFragment;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * 引导界面适配器 <BR>
 * <BR>
 */
public final class GuidePagerAdapter extends FragmentPagerAdapter
    implements IconPagerAdapter {

    protected static final int[] guideLayouts = new int[] {
            R.layout.guide01_layout, R.layout.guide02_layout,
            R.layout.guide03_layout };

    /**
     * Fixed at the array length, 3.
     */
    private int pageCount = guideLayouts.length;

    

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getIconResId(int index) {
        // Returns 0 for every page index.
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo keeps the index inside the array; for example, position 4 gives 4 % 3 = 1 and
        // so the second layout.
        final int pattern = position % guideLayouts.length;
        return GuideFragment.newInstance(guideLayouts[pattern]);
    }
}
