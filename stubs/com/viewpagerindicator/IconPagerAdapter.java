// Stand-in for the ViewPagerIndicator library (stubs/): the adapter interface that the guide and CarWings pager adapters implement.
package com.viewpagerindicator;

/**
 * 可给每页提供图标的页面适配器
 */
public interface IconPagerAdapter {

	/**
	 * 第index页的图标资源ID，0表示无图标
	 */
	int getIconResId(int index);
}
