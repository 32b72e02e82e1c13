/*
 * Offers the shared steps of the car-care tests: reaching a main-page tab, clicking and following
 * the page that opens, finding a control in a list row, and waiting for text. click clears all
 * earlier recorded starts before clicking, so the page it returns comes from that click only.
 * inRow searches the first ListView found depth-first in the window, and only among its laid-out
 * rows.
 */
package com.eltario.dfnapp.carcare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.GuideActivity;
import com.eltario.dfnapp.model.SystemSettings;

/**
 * 爱车服务测试的共同步骤：从启动进入主页面的某个 tab，点按钮并跟随打开的页面，等页面显示某段文字。
 */
final class CarCareFlow {

	private CarCareFlow() {
	}

	/** 引导页已看过，从启动进入主页面（没有登录时在向导页选非车主），切到 fragment 类的 tab。 */
	static Activity mainTab(Class<?> fragment) {
		// Marks the guide pages as seen so that start does not stop on them.
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
		Activity screen = AppFlow.start();
		if (screen instanceof GuideActivity) {
			// Seen only when nobody is logged in: choosing the non-customer button leads on to the
			// main page.
			screen = click(screen, R.id.nocustomer_btn);
		}
		((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag(fragment.getName());
		AppFlow.waitFor(() -> true);
		return screen;
	}

	/** 点 screen 上的 id，返回它打开的页面；没有打开页面时为 null。 */
	static Activity click(Activity screen, int id) {
		// Each call removes one recorded start, so the loop ends when none is left and follow then
		// sees only the start caused by the click below.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// 丢掉之前打开过的页面
		}
		screen.findViewById(id).performClick();
		return AppFlow.follow(screen);
	}

	/** 页面上第一个列表中显示 rowText 的那一行里的 id。 */
	static View inRow(Activity activity, String rowText, int id) {
		// Uses the first ListView in the window, so the method suits pages with one list.
		ListView list = first(activity.getWindow().getDecorView());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The row must both show the text and contain the id; a row that matches only one of
			// them is skipped.
			if (has(row, rowText) && row.findViewById(id) != null) return row.findViewById(id);
		}
		return null;
	}

	private static ListView first(View view) {
		// Depth-first, children in index order, so the outermost and earliest ListView wins; null
		// when the tree has none.
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = first(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private static boolean has(View view, String text) {
		// Compares the whole text exactly, so a TextView that only contains the text does not
		// match.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (has(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** 等到页面上出现 text。 */
	static boolean shows(Activity activity, String text) {
		// Fails the wait, and returns false, if the text never shows up.
		return AppFlow.waitFor(() -> AppFlow.texts(activity).contains(text));
	}
}
