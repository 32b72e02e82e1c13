// Stand-in for the ViewPagerIndicator library (stubs/): the indicator interface that the guide screen holds.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * 页面指示器：绑定一个ViewPager并跟随其翻页
 */
public interface PageIndicator {

	/**
	 * 绑定要指示的ViewPager
	 */
	void setViewPager(ViewPager view);
}
