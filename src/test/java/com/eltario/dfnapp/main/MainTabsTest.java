/*
 * Tests the main tab screen for a member, a non-member, a visitor and after the screen is
 * recreated, plus the double-back exit. startLoggedIn() logs a customer in, waits until the
 * session VIN ends in the requested suffix, restarts the app and clears recorded activity starts,
 * so each test sees only its own clicks. menuItems() and badge() pick arc-menu entries and the
 * unread badge out of view children, and back() sends a raw back key. Tests run in name order
 * because the two exit tests mark the process as killed.
 */
package com.eltario.dfnapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.AgencybookingActivity;
import com.eltario.dfnapp.activity.CareFixBookingFragmentActivity;
import com.eltario.dfnapp.activity.ChargePileActivity;
import com.eltario.dfnapp.activity.CustomerVerifyActivityCase2;
import com.eltario.dfnapp.activity.DlrSearchActivity;
import com.eltario.dfnapp.activity.GuideActivity;
import com.eltario.dfnapp.activity.MainTabFragmentActivity;
import com.eltario.dfnapp.activity.NewestActionInfoActivity;
import com.eltario.dfnapp.activity.ParkingGuideFragmentActivity;
import com.eltario.dfnapp.activity.UrgentSaveActivity;
import com.eltario.dfnapp.activity.UsedCarAssessmentActivity;
import com.eltario.dfnapp.activity.ViolationCityActivity;
import com.eltario.dfnapp.activity.CarWikiActivity;
import com.eltario.dfnapp.activity.carrental.CarRentalMainActivity;
import com.eltario.dfnapp.activity.carwings.CarWingsActivity;
import com.eltario.dfnapp.activity.nyanbao.NyanBaoActivity;
import com.eltario.dfnapp.model.FuncItem;
import com.eltario.dfnapp.model.SystemSettings;
import com.eltario.dfnapp.model.UserInfoStore;
import com.jauker.widget.BadgeView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * 主页各标签：首页的常用功能弧形菜单、个人中心、爱车中心、应用中心；连按两次返回键退出。
 * 按名称顺序运行：退出放在最后。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTabsTest {

	private final DfnApplication app = DfnApplication.getApp();

	/** 以客户登录后重新启动，到达客户主页 */
	private MainTabFragmentActivity startLoggedIn(String vinSuffix, String engineNo) {
		SystemSettings.getInstance(app).markGuidPageShown();
		AppFlow.login(vinSuffix, engineNo);
		// Comparing tail() with the suffix, rather than checking isLoggedIn alone, waits out an
		// earlier session that still holds another customer's VIN.
		assertTrue(AppFlow.waitFor(() -> app.isLoggedIn() && vinSuffix.equals(tail(UserInfoStore.getInstance(app).getVin()))));
		MainTabFragmentActivity main = (MainTabFragmentActivity) AppFlow.start();
		assertTrue(AppFlow.waitFor(() -> main.findViewById(R.id.tabs_item_title) != null));
		shadowOf(app).clearNextStartedActivities();
		return main;
	}

	private static String tail(String vin) {
		// Returns the last six characters, e.g. LGBH52E02DY100001 gives 100001; a null VIN or one
		// shorter than six gives an empty string, which matches no suffix.
		return vin == null || vin.length() < 6 ? "" : vin.substring(vin.length() - 6);
	}

	private static List<View> menuItems(ViewGroup menu, int controlId) {
		List<View> items = new ArrayList<View>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Skips the arc menu's own control button, leaving only the function entries in child
			// order.
			if (menu.getChildAt(i).getId() != controlId) items.add(menu.getChildAt(i));
		}
		return items;
	}

	private static BadgeView badge(ViewGroup target) {
		for (int i = 0; i < target.getChildCount(); i++) {
			// Returns the first BadgeView child, or null while no badge is attached; the wait
			// loops below rely on that null.
			if (target.getChildAt(i) instanceof BadgeView) return (BadgeView) target.getChildAt(i);
		}
		return null;
	}

	private static void back(Activity activity) {
		// Calls onKeyDown directly with a single down event and no key-up, which is enough to
		// drive the screen's back handling.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aMemberMainPageOpensEveryChosenFunctionAndTheOtherTabs() {
		// 常用功能设置页把全部功能选中后按VIN保存的列表
		ArrayList all = app.getUsuallyFuncList();
		// Selecting every item and caching the list under usuallyfuncsetting_key_ plus the full
		// VIN makes the home arc menu show all functions for that customer.
		for (Object item : all) ((FuncItem) item).setSelected(true);
		app.saveCachedObject(all, "usuallyfuncsetting_key_LGBH52E02DY100001");
		MainTabFragmentActivity main = startLoggedIn("100001", "MR20123456");
		assertTrue(AppFlow.texts(main).contains("DFN车主服务"));

		Map<String, Class<?>> expected = new HashMap<String, Class<?>>();
		// Index-aligned with getUsuallyFuncList: a longer list would run past this array, and a
		// null entry only works for the icon that the brandnews branch skips before the lookup.
		Class<?>[] screens = { ViolationCityActivity.class, CareFixBookingFragmentActivity.class, DlrSearchActivity.class,
				UrgentSaveActivity.class, NewestActionInfoActivity.class, null, NyanBaoActivity.class,
				UsedCarAssessmentActivity.class, CarRentalMainActivity.class, CarWingsActivity.class, ChargePileActivity.class,
				CarWikiActivity.class, ParkingGuideFragmentActivity.class, AgencybookingActivity.class };
		// 与 assets/json/usuallyfuns.json 的顺序相同
		for (int i = 0; i < all.size(); i++) expected.put(((FuncItem) all.get(i)).getIconName(), screens[i]);
		List<View> items = menuItems((ViewGroup) main.findViewById(R.id.arc_menu), R.id.control_layout);
		// One menu entry per selected function.
		assertEquals(all.size(), items.size());
		for (View item : items) {
			String icon = ((FuncItem) item.getTag()).getIconName();
			item.performClick();
			// Consumes the started intent so that each click is checked on its own.
			Intent next = shadowOf(main).getNextStartedActivity();
			// Off WiFi this entry opens no screen; the dialog shown instead is checked and the
			// loop moves on.
			if ("mainpage_brandnews".equals(icon)) {
				// 不是WiFi时先提示流量
				assertNull(next);
				assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
				continue;
			}
			// The icon name is used as the failure message, so a failure names the entry that
			// opened the wrong screen.
			assertEquals(icon, expected.get(icon).getName(), next.getComponent().getClassName());
		}

		// 控制按钮转到个人中心：客户姓名和会员等级
		main.findViewById(R.id.control_layout).performClick();
		AppFlow.waitFor(() -> main.findViewById(R.id.customer_name) != null);
		List<String> texts = AppFlow.texts(main);
		assertTrue(texts.toString(), texts.contains("王建国") && texts.contains("会员等级：金卡"));
		// "我的消息"上的未读数量角标
		ViewGroup myInfo = (ViewGroup) main.findViewById(R.id.myinfo);
		assertTrue(AppFlow.waitFor(() -> badge(myInfo) != null && badge(myInfo).getVisibility() == View.VISIBLE));
		// The badge shows the unread message count, 2 for this customer's data.
		assertEquals("2", badge(myInfo).getText().toString());
		main.findViewById(R.id.myinfo).performClick();
		assertEquals("com.eltario.dfnapp.activity.NotifycationCenterActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab index 2 is the car center and 3 the app center, each recognised by a text it shows
		// once built.
		tabs.setCurrentTab(2);
		AppFlow.waitFor(() -> AppFlow.texts(main).contains("车型详情"));
		assertTrue(AppFlow.texts(main).contains("爱车中心"));
		tabs.setCurrentTab(3);
		AppFlow.waitFor(() -> AppFlow.texts(main).contains("推荐应用"));
		assertTrue(AppFlow.texts(main).contains("违章查询"));
	}

	@Test
	public void bNonMemberIsRefusedAgencyBooking() {
		ArrayList all = app.getUsuallyFuncList();
		// Only the agency-booking function is selected, so this non-member's arc menu holds a
		// single entry.
		for (Object item : all) ((FuncItem) item).setSelected("mainpage_agencybooking".equals(((FuncItem) item).getIconName()));
		app.saveCachedObject(all, "usuallyfuncsetting_key_LGBF1AE05EY200002");
		MainTabFragmentActivity main = startLoggedIn("200002", "HR16654321");

		List<View> items = menuItems((ViewGroup) main.findViewById(R.id.arc_menu), R.id.control_layout);
		assertEquals(1, items.size());
		ShadowToast.reset();
		items.get(0).performClick();
		// A non-member gets a toast instead of a started activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("该功能仅对会员开放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cAfterTheSystemRebuildsTheMainScreenItsPagesStillWork() {
		MainTabFragmentActivity first = startLoggedIn("100001", "MR20123456");
		// Builds a second main screen from the first one's intent, so it can be recreated through
		// the controller.
		ActivityController<MainTabFragmentActivity> screen = Robolectric.buildActivity(MainTabFragmentActivity.class, first.getIntent()).setup();
		((TabHost) screen.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
		assertTrue(AppFlow.waitFor(() -> screen.get().findViewById(R.id.carefixbooking) != null));
		// 像旋转屏幕那样由系统重建主页：各页经空构造方法恢复，重建后回到首页，再点应用中心
		screen.recreate();
		MainTabFragmentActivity main = screen.get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		assertTrue(AppFlow.waitFor(() -> main.findViewById(R.id.carefixbooking) != null));
		main.findViewById(R.id.carefixbooking).performClick();
		assertEquals(CareFixBookingFragmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cVisitorMainPageSendsPersonalCenterToVerificationAndBackCloses() {
		// Clearing the session and marking the guide as shown makes start land on the guide, whose
		// no-customer button enters as a visitor.
		app.clearUserSession();
		SystemSettings.getInstance(app).markGuidPageShown();
		GuideActivity guide = (GuideActivity) AppFlow.start();
		guide.findViewById(R.id.nocustomer_btn).performClick();
		MainTabFragmentActivity main = (MainTabFragmentActivity) AppFlow.follow(guide);
		AppFlow.waitFor(() -> main.findViewById(R.id.right_arc_menu) != null);

		List<View> items = menuItems((ViewGroup) main.findViewById(R.id.right_arc_menu), R.id.right_control_layout);
		// A visitor's right-hand menu has three entries besides its control button.
		assertEquals(3, items.size());
		items.get(0).performClick();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		items.get(1).performClick();
		assertEquals(DlrSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Personal center is tab 1; for a visitor the switch is refused, the tab stays at 0 and
		// the verification screen opens instead.
		tabs.setCurrentTab(1);
		assertEquals(0, tabs.getCurrentTab());
		assertEquals(CustomerVerifyActivityCase2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		back(main);
		// For a visitor, a single back press already finishes the screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void dOneBackOnlyWarnsAndTheWarningLapses() throws InterruptedException {
		MainTabFragmentActivity main = startLoggedIn("100001", "MR20123456");
		ShadowToast.reset();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 提示过后2.5秒内没有再按，下一次返回键重新提示而不退出
		Thread.sleep(2800);
		ShadowToast.reset();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Gives any delayed exit two seconds of looper time; the screen must still be open
		// afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(main.isFinishing());
	}

	@Test
	public void eGuideExitsOnTheSecondBack() {
		app.clearUserSession();
		// With the session cleared, start returns the guide screen.
		GuideActivity guide = (GuideActivity) AppFlow.start();
		ShadowToast.reset();
		back(guide);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		back(guide);
		// The exit runs after a delay, so the looper clock is moved forward before finishing and
		// the process kill are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(guide.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void fMainTabsExitOnTheSecondBack() {
		// Clears kills recorded by earlier tests, so wasKilled below can only be true because of
		// this test's exit.
		ShadowProcess.clearKilledProcesses();
		MainTabFragmentActivity main = startLoggedIn("100001", "MR20123456");
		back(main);
		back(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
