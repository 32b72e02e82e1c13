/*
 * Checks that the frequently-used function settings page saves only when exactly six functions are
 * selected, and that the home page then offers those six. The test opens the settings grid from
 * the personal center. It taps items and reads the toast after each save attempt. It then restarts
 * the main page and reads the function names from the tags of the arc menu's children. The
 * expected names show which taps must have added or removed a function.
 */
package com.eltario.dfnapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.FuncItem;
import com.eltario.dfnapp.model.SystemSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 常用功能设置：须正好选 6 项，保存后首页的功能圆盘按所选显示。
 */
@RunWith(RobolectricTestRunner.class)
public class UsuallyFuncTest {

	@Test
	public void exactlySixFunctionsAreSavedAndTheMainPageOffersThem() {
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
		AppFlow.loginAsMember();
		Activity settings = Screens.open(Screens.personalCenter("王建国"), R.id.mysetting);
		Activity funcs = Screens.open(settings, R.id.rl_common_settings);
		GridView grid = (GridView) funcs.findViewById(R.id.usuallyfuncsetting_grid);
		// The grid must list all 14 functions before any tapping, so a changed catalogue fails
		// here rather than in the later checks.
		assertEquals(14, grid.getAdapter().getCount());

		// A single tap leaves the count other than six, so the save below is refused and the page
		// stays open.
		tap(grid, "租车");
		Screens.click(funcs, "保存");
		assertEquals("请正好选择6项常用功能", ShadowToast.getTextOfLatestToast());
		assertFalse(funcs.isFinishing());

		// After this second tap the assertions at the end expect car rental to be offered and
		// violation query to be gone, so each tap toggles its item.
		tap(grid, "违章查询");
		Screens.click(funcs, "保存");
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(funcs.isFinishing());

		// 首页的功能圆盘
		Activity main = AppFlow.start();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Switching to tab 1 and back to tab 0 makes tab 0 show again before the test waits for
		// the arc menu to exist.
		tabs.setCurrentTab(1);
		tabs.setCurrentTab(0);
		AppFlow.waitFor(() -> main.findViewById(R.id.arc_menu) != null);
		List<String> offered = new ArrayList<String>();
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.arc_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Only children tagged with a FuncItem are counted, so any other child of the menu is
			// left out of the six.
			if (menu.getChildAt(i).getTag() instanceof FuncItem) {
				offered.add(((FuncItem) menu.getChildAt(i).getTag()).getTextName());
			}
		}
		assertEquals(6, offered.size());
		// Passing the list as the message prints the names actually offered when the check fails.
		assertTrue(offered.toString(), offered.contains("func_carrental") && !offered.contains("func_breakrule"));
	}

	/** 点网格中写着 text 的功能项 */
	private static void tap(GridView grid, String text) {
		// Only the children the grid has laid out are searched, so an item scrolled out of view is
		// treated as absent.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			if (text.contentEquals(((TextView) item.findViewById(R.id.text)).getText())) {
				// Child indexes count from the first visible row, so the adapter position adds the
				// first visible position; with first visible 3 and child 2 the click goes to
				// position 5.
				int position = grid.getFirstVisiblePosition() + i;
				grid.performItemClick(item, position, grid.getAdapter().getItemId(position));
				return;
			}
		}
		// Reached only when no visible item shows the text, which fails the test instead of
		// silently tapping nothing.
		throw new AssertionError("没有功能项: " + text);
	}
}
