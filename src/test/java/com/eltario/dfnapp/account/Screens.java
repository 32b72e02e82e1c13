/*
 * Navigation helpers for the personal center tests, built on AppFlow. They relaunch to the main
 * tabs, open a screen by clicking a view and following its intent, click by visible text, and wait
 * for text to appear.
 */
package com.eltario.dfnapp.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.R;

/**
 * 个人中心及其下各页面的走法：点标签页、点按钮（含操作栏菜单和对话框中按文字找到的按钮）。
 */
final class Screens {

	private Screens() {
	}

	/** 重新启动到主页面，转到“个人中心”标签（点标签即 setCurrentTab），等它显示出登录客户的名字。 */
	static Activity personalCenter(String custName) {
		Activity main = AppFlow.start();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The result is not checked, so after about 10 seconds the main activity is returned even
		// if the name never appears.
		AppFlow.waitFor(() -> AppFlow.texts(main).contains(custName));
		return main;
	}

	/** 点 from 页面上的控件，返回它打开的页面。 */
	static Activity open(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		return AppFlow.follow(from);
	}

	/** 在 root 之下点写着 text 的控件（或包含它的可点的控件）。 */
	static void click(View root, String text) {
		View view = find(root, text);
		while (!view.isClickable()) view = (View) view.getParent();
		view.performClick();
	}

	static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		// Depth-first, so the first match in child order wins; contentEquals requires the
		// displayed text to equal text exactly.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** 等到页面显示 text。 */
	static boolean waitShows(Activity activity, String text) {
		return AppFlow.waitFor(() -> AppFlow.texts(activity).contains(text));
	}

	/** 个人中心的“我的账户”页面，等会员信息加载完。 */
	static Activity account(Activity personalCenter, String shown) {
		Activity account = open(personalCenter, R.id.myaccount);
		// The waitShows result is ignored, so the caller gets the page even if the text never
		// showed.
		waitShows(account, shown);
		return account;
	}
}
