package com.eltario.dfnapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * 让 TabHost 运行 Android 自己的代码：Robolectric 自带的 ShadowTabHost 把标签加到 TabHost 本身，
 * 且加入第一个标签时不选中它，主页的第一个标签页因此不会显示。与 {@link Spec} 一起用。
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** TabSpec 也运行 Android 自己的代码 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
