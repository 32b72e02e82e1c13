/*
 * Covers first launch and login through the app's own screens. The first test sees the guide
 * pages, reaches the wizard and waits until the dealer and city tables are filled. The second test
 * is refused for a wrong engine number, then logs in and relaunches straight into the main tabs.
 */
package com.eltario.dfnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.eltario.dfnapp.activity.CustomerVerifyActivity;
import com.eltario.dfnapp.activity.GuideActivity;
import com.eltario.dfnapp.activity.GuideFragmentActivity;
import com.eltario.dfnapp.activity.MainTabFragmentActivity;
import com.eltario.dfnapp.database.CityDownloadHelper;
import com.eltario.dfnapp.database.DlrDownloadHelper;
import com.eltario.dfnapp.model.SystemSettings;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 程序的启动与客户验证（登录），经由路由替身。应用的单例跨测试保留状态，所以按名称顺序运行：先首次运行，再登录。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void aFirstRunShowsTheGuidePagesAndDownloadsDealersAndCities() {
		Activity screen = AppFlow.start();
		assertTrue(screen instanceof GuideFragmentActivity);

		// 翻到引导页最后一页，它的按钮进入向导页面
		ViewPager pager = (ViewPager) screen.findViewById(R.id.guidepager);
		// Jumps to the last guide page; the wait below lets the pager create that page's view
		// before its start button is looked up.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppFlow.waitFor(() -> screen.findViewById(R.id.startbtn) != null);
		screen.findViewById(R.id.startbtn).performClick();
		assertTrue(AppFlow.follow(screen) instanceof GuideActivity);

		// New helpers are built on each poll so every check reads the database afresh, and both
		// tables must be non-empty.
		assertTrue(AppFlow.waitFor(() -> !new DlrDownloadHelper(RuntimeEnvironment.getApplication()).isEmptyTable()
				&& !new CityDownloadHelper(RuntimeEnvironment.getApplication()).isTableEmpty()));
	}

	@Test
	public void bLoginRefusesAWrongEngineNumberThenANewStartShowsTheMainTabs() {
		DfnApplication app = DfnApplication.getApp();
		// Marks the guide as shown, so the relaunch at the end skips the guide pages and reaches
		// the main tabs.
		SystemSettings.getInstance(app).markGuidPageShown();
		ShadowToast.reset();
		CustomerVerifyActivity verify = AppFlow.login("100001", "XX00000000");
		assertTrue(AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		// startsWith, because the failure toast may carry extra text after its prefix.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		assertFalse(app.isLoggedIn());

		ShadowToast.reset();
		verify = AppFlow.login("100001", "MR20123456");
		// A final copy of verify for the lambda, which cannot capture the reassigned variable.
		CustomerVerifyActivity done = verify;
		assertTrue(AppFlow.waitFor(() -> shadowOf(done).peekNextStartedActivity() != null
				&& MainTabFragmentActivity.class.getName().equals(shadowOf(done).peekNextStartedActivity().getComponent().getClassName())));
		assertTrue(app.isLoggedIn());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		assertTrue(AppFlow.start() instanceof MainTabFragmentActivity);
	}
}
