/*
 * Checks the rental store list against a location fix set on LocationManagerProxy before the main
 * page opens. With a fix in Wuhan, the list shows that city's stores, and each row's map and call
 * buttons start the map activity or a dial intent; a store with no coordinates only shows a toast.
 * The city menu opens a picker, and RentalFlow.pick feeds the choice back to reload the list. With
 * no fix, or with a fix that yields no city name, the list falls back to Guangzhou. The last test
 * checks that the international entry goes through the network prompt before a WebViewActivity
 * opens.
 */
package com.eltario.dfnapp.carrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amap.api.location.LocationManagerProxy;
import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.WebViewActivity;
import com.eltario.dfnapp.activity.carrental.CarRantalDlrShowInMapActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 租车门店：所在城市的门店、地图上的门店、拨打门店电话、选择租车城市；没有定位时为广州。国际租车的合作网站。
 */
@RunWith(RobolectricTestRunner.class)
public class CarRentalDealerTest {

	/** 门店行上的按钮 */
	private static View button(Activity dealers, String store, int id) {
		// Rows are found through the adapter by store name, so the store does not need to be on
		// screen.
		return RentalFlow.row(dealers, R.id.dlr_name, store).findViewById(id);
	}

	@Test
	public void theStoresOfTheCityWhereTheDeviceIsShowOnTheMapAndCanBeCalled() {
		// The fix is set before the list page opens, and waitForFirstFix below waits for it to be
		// delivered.
		LocationManagerProxy.setFix(30.5804, 114.2913);
		Activity main = RentalFlow.openMain();
		Activity dealers = RentalFlow.click(main, R.id.dlrquery);
		AppFlow.waitForFirstFix();
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(dealers).contains("武汉光谷广场店")));
		assertTrue(AppFlow.texts(dealers).containsAll(Arrays.asList("当前城市：武汉市", "武汉汉口火车站店", "08:00-20:00")));
		// The absence of another city's store shows that the list is filtered by the located city.
		assertFalse(AppFlow.texts(dealers).contains("广州白云机场店"));

		button(dealers, "武汉光谷广场店", R.id.showinmap).performClick();
		Intent map = shadowOf(dealers).getNextStartedActivity();
		assertEquals(CarRantalDlrShowInMapActivity.class.getName(), map.getComponent().getClassName());
		// The store's record is passed whole as a serializable HashMap, with the latitude kept as
		// a five-decimal string.
		assertEquals("30.50700", ((HashMap) map.getSerializableExtra("intentextra_nametag")).get("LATITUDE"));
		assertTrue(AppFlow.open(CarRantalDlrShowInMapActivity.class, map).findViewById(R.id.bmapView).isShown());

		button(dealers, "武汉光谷广场店", R.id.calldlr).performClick();
		Intent call = shadowOf(dealers).getNextStartedActivity();
		// ACTION_CALL dials the number directly instead of opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:027-87660202", call.getDataString());

		// 没有位置的门店不打开地图
		button(dealers, "武汉天河机场店", R.id.showinmap).performClick();
		assertEquals("该门店暂无位置信息", ShadowToast.getTextOfLatestToast());
		// No intent is recorded, so the map page was not started.
		assertEquals(null, shadowOf(dealers).getNextStartedActivity());

		// 城市选择只列出有租车门店的城市
		shadowOf(dealers).clickMenuItem(R.id.action_bar_currentcity);
		// follow returns the city picker started by the menu item.
		Activity cities = AppFlow.follow(dealers);
		List<String> names = AppFlow.texts(cities);
		assertTrue(names.containsAll(Arrays.asList("广州市", "深圳市", "武汉市")));
		// A city with no rental stores is left out of the picker.
		assertFalse(names.contains("北京市"));
		RentalFlow.pick(dealers, cities, R.id.city_name, "广州市");
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(dealers).contains("广州白云机场店")));
		assertTrue(AppFlow.texts(dealers).contains("当前城市：广州市"));
		assertFalse(AppFlow.texts(dealers).contains("武汉光谷广场店"));
	}

	@Test
	public void withoutAPositionTheStoresOfGuangzhouAreShown() {
		LocationManagerProxy.clearFix();
		Activity main = RentalFlow.openMain();
		Activity dealers = RentalFlow.click(main, R.id.dlrquery);
		// With no fix, the main looper's clock is moved on 12 seconds so that delayed work posted
		// by the page runs before the list is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(dealers).contains("广州天河体育中心店")));
		// The fallback label is the bare city name, without the suffix shown for a located city.
		assertTrue(AppFlow.texts(dealers).contains("当前城市：广州"));
	}

	@Test
	public void aFixWithoutACityShowsTheStoresOfGuangzhou() {
		// 上海：附近没有已知的地点，定位结果不带城市名
		LocationManagerProxy.setFix(31.2304, 121.4737);
		Activity main = RentalFlow.openMain();
		Activity dealers = RentalFlow.click(main, R.id.dlrquery);
		AppFlow.waitForFirstFix();
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(dealers).contains("广州天河体育中心店")));
		assertTrue(AppFlow.texts(dealers).contains("当前城市：广州"));
	}

	@Test
	public void internationalRentalOpensThePartnerSite() {
		Activity main = RentalFlow.openMain();
		Activity international = RentalFlow.click(main, R.id.internationcarrental);
		international.findViewById(R.id.rentalcars_layout).performClick();
		// 不是 WLAN 时先提示，继续浏览才打开
		assertEquals(null, shadowOf(international).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2).performClick();
		Intent web = shadowOf(international).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The partner address is passed in intentextra_msg, and only its prefix is checked.
		assertTrue(web.getStringExtra("intentextra_msg").startsWith("http://www.rentalcars.com/"));
	}
}
