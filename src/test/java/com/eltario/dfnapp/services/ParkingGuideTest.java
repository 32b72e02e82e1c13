/*
 * Tests the parking guide. A location fix set on LocationManagerProxy before the screen opens
 * drives the list of nearby places, and the tests then cover the radius buttons, keyword search,
 * the call dialog, the single-place and all-places map views, a timeout with no fix, and a fix
 * that arrives while the screen is stopped. openFromAppCenter reaches the screen as a visitor.
 * results, texts and count read the pull-to-refresh list, counting only real rows.
 */
package com.eltario.dfnapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TabHost;

import com.amap.api.location.LocationManagerProxy;
import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.MainTabFragmentActivity;
import com.eltario.dfnapp.activity.ParkPlaceShowInMapActivity;
import com.eltario.dfnapp.activity.ParkingGuideFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 停车指引：定位后列出周边停车场，按搜索半径筛选，在地图上看全部或其中一个，拨打其电话
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingGuideTest {

	/**
	 * Clears the fix after each test so it cannot leak into the next one, in particular the
	 * timeout test, which sets none.
	 */
	@After
	public void loseFix() {
		// Runs after every test, whether or not the test set a fix.
		LocationManagerProxy.clearFix();
	}

	/** 以访客身份进入主界面，在应用中心点“停车指引” */
	static ParkingGuideFragmentActivity openFromAppCenter() {
		// Opens the main tabs without logging in, then uses app-center tab 3.
		MainTabFragmentActivity main = AppFlow.open(MainTabFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainTabFragmentActivity.class).putExtra("intentextra_nametag", 0));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		AppFlow.waitFor(() -> main.findViewById(R.id.parking_guide) != null);
		main.findViewById(R.id.parking_guide).performClick();
		return (ParkingGuideFragmentActivity) AppFlow.follow(main);
	}

	static ListView results(ParkingGuideFragmentActivity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.searchresult_list)).getRefreshableView();
	}

	/** 搜索结果列表全部展开后的文字 */
	static List<String> texts(ParkingGuideFragmentActivity screen) {
		// The ListView only builds row views after a measure and layout pass. The 480×4000 area
		// makes every row exist before AppFlow.texts collects text.
		ListView list = results(screen);
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return AppFlow.texts(screen);
	}

	static int count(ParkingGuideFragmentActivity screen) {
		// Subtracts header and footer views, which the wrapped adapter counts as items.
		return results(screen).getAdapter().getCount() - results(screen).getHeaderViewsCount()
				- results(screen).getFooterViewsCount();
	}

	@Test
	public void theParkingPlacesAroundAreListedNearestFirstAndShownOnTheMap() {
		LocationManagerProxy.setFix(23.1320, 113.3225);// 广州天河城
		ParkingGuideFragmentActivity screen = openFromAppCenter();
		// The list is only filled after the first fix is delivered, so the test waits for it
		// before checking rows.
		AppFlow.waitForFirstFix();
		// The list view and its rows appear at different times, so both are checked before
		// counting.
		assertTrue(AppFlow.waitFor(() -> screen.findViewById(R.id.searchresult_list) != null && count(screen) > 0));
		List<String> texts = texts(screen);
		assertEquals(7, count(screen));// 天河城周边20公里内的停车场
		// The place nearest the fix is at distance 0 m, and its name is the text just before that
		// distance label.
		assertEquals("天河城地下停车场", texts.get(texts.indexOf("距离：0米") - 1));
		// Nearer places are listed first, and Huadu's place lies beyond the search radius.
		assertTrue(texts.indexOf("天河体育中心停车场") < texts.indexOf("北京路步行街停车场"));
		assertFalse(texts.contains("花都汽车城停车场"));

		// 搜索半径500米
		screen.findViewById(R.id.distand500_btn).performClick();
		// With the 500 m radius only one place stays.
		assertTrue(AppFlow.waitFor(() -> count(screen) == 1));
		assertTrue(texts(screen).contains("天河路208号负二层"));

		// 两个电话号码供选择
		results(screen).findViewById(R.id.callpark).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		// Index 1 is the second of the two numbers offered.
		assertEquals("020-85591123", dialog.getListView().getAdapter().getItem(1));
		dialog.dismiss();

		// 这一个停车场在地图上
		results(screen).findViewById(R.id.showinmap).performClick();
		// Peeking leaves the intent queued so follow can still open the map activity.
		Intent map = shadowOf(screen).peekNextStartedActivity();
		assertEquals(ParkPlaceShowInMapActivity.class.getName(), map.getComponent().getClassName());
		List<String> mapTexts = AppFlow.texts(AppFlow.follow(screen));
		assertTrue(mapTexts.contains("停车场位置"));
		assertTrue(mapTexts.contains("天河城地下停车场"));

		// 全部结果的地图模式，再回到列表
		shadowOf(screen).clickMenuItem(R.id.action_bar_switch_tomap);
		// Map mode shows the 您的位置 label and offers 列表 in the menu; going back to list mode removes
		// the label and offers 地图.
		AppFlow.waitFor(() -> AppFlow.texts(screen).contains("您的位置"));
		assertTrue(AppFlow.texts(screen).contains("列表"));
		shadowOf(screen).clickMenuItem(R.id.action_bar_switch_tolist);
		AppFlow.waitFor(() -> !AppFlow.texts(screen).contains("您的位置"));
		assertTrue(AppFlow.texts(screen).contains("地图"));
	}

	@Test
	public void aKeywordIsRequiredAndAKeywordWithoutParkingPlacesGivesAnEmptyList() {
		LocationManagerProxy.setFix(23.3870, 113.1700);// 广州花都
		ParkingGuideFragmentActivity screen = openFromAppCenter();
		AppFlow.waitForFirstFix();
		// The Huadu fix yields 3 places.
		assertTrue(AppFlow.waitFor(() -> screen.findViewById(R.id.searchresult_list) != null && count(screen) == 3));

		AutoCompleteTextView keyword = (AutoCompleteTextView) screen.findViewById(R.id.search_et);
		// A blank keyword counts as no keyword.
		keyword.setText(" ");
		ShadowToast.reset();
		screen.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// The loading dialog shown earlier must be closed again after the refusal. The list keeps
		// its 3 rows.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());// 不再显示“获取中”
		assertEquals(3, count(screen));

		keyword.setText("加油站");
		screen.findViewById(R.id.search_btn).performClick();
		// A keyword that matches no parking places empties the list and shows the 暂无数据
		// placeholder.
		assertTrue(AppFlow.waitFor(() -> count(screen) == 0));
		assertTrue(texts(screen).contains("暂无数据"));
	}

	@Test
	public void withoutAPositionTheGuideClosesAfterTheTimeout() {
		// No fix is set, so location never succeeds.
		ParkingGuideFragmentActivity screen = openFromAppCenter();
		ShadowToast.reset();
		shadowOf(screen).clickMenuItem(R.id.action_bar_switch_tomap);
		// Asking for the map before a fix only gives a toast.
		assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());

		// Advancing the main looper clock by 12 seconds lets the location timeout fire without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("定位失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		// After the timeout the guide shows its failure toast and finishes itself.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aFixArrivingWhileTheGuideIsInTheBackgroundIsListedOnReturn() {
		LocationManagerProxy.setFix(23.1320, 113.3225);// 广州天河城
		// setup runs create, start and resume, so location is requested before the pause.
		ActivityController<ParkingGuideFragmentActivity> controller =
				Robolectric.buildActivity(ParkingGuideFragmentActivity.class).setup();
		// 定位到达之前切到后台
		controller.pause().saveInstanceState(new Bundle()).stop();
		// The fix is delivered while the activity is stopped.
		AppFlow.waitForFirstFix();
		ParkingGuideFragmentActivity screen = controller.start().resume().get();
		// After restarting, the list must show the same 7 Tianhe places as the first test.
		assertTrue(AppFlow.waitFor(() -> screen.findViewById(R.id.searchresult_list) != null && count(screen) == 7));
	}
}
