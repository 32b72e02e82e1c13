/*
 * Runs the rental features without logging in, in name order, because test c searches for the
 * order that test b places. Test a checks that the price list offers no booking and can be
 * filtered by brand through the screening activity, whose result is passed back by hand. Test b
 * opens two order screens for the same car and store and submits both, expecting the later one to
 * be refused. Test c searches orders by phone through the search helper. Test d checks that a
 * second booking from a shared price list carries the store of the chosen car.
 */
package com.eltario.dfnapp.carrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.carrental.CarRentalScreenActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 未登录的用户：价格查询与按品牌筛选；两人同时预订门店最后一辆车时后提交的被拒；按手机号查询订单。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CarRentalGuestTest {

	private static final String TEANA = "天籁 2.0L 自动挡";

	/** 在订单查询页按手机号查询，等到结果或提示 */
	private static List<String> search(Activity search, String phone, String expected) {
		// Toasts are cleared first, so an old toast with the same text cannot end the wait.
		ShadowToast.reset();
		((EditText) search.findViewById(R.id.search_et)).setText(phone);
		search.findViewById(R.id.search_btn).performClick();
		// expected may be either a list entry or a toast, so either one ends the wait; the list
		// texts are returned for further checks.
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(search).contains(expected)
				|| expected.equals(ShadowToast.getTextOfLatestToast())));
		return AppFlow.texts(search);
	}

	@Test
	public void aThePriceQueryListsAllCitiesWithoutBookingAndFiltersByBrand() {
		Activity main = RentalFlow.openMain();
		Activity prices = RentalFlow.click(main, R.id.carinfo);
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(prices).contains("轩逸 1.6L 自动挡")));
		// When opened from carinfo instead of the booking steps, the list has no booking label.
		assertFalse(AppFlow.texts(prices).contains("立即预订"));

		// 品牌来自下载的租车基础数据
		shadowOf(prices).clickMenuItem(R.id.action_bar_screening);
		Activity screen = AppFlow.follow(prices);
		assertTrue(screen instanceof CarRentalScreenActivity);
		Spinner brands = (Spinner) screen.findViewById(R.id.brands_spinner);
		// The spinner holds three entries built from the downloaded rental data, with the brand
		// under test at index 1.
		assertEquals(3, brands.getCount());
		assertEquals("启辰", brands.getAdapter().getItem(1).toString());
		brands.setSelection(1);
		AppFlow.waitFor(() -> true);
		shadowOf(screen).clickMenuItem(R.id.action_bar_save);
		// Robolectric does not pass results between activities by itself, so the screen's result
		// is delivered to the price list by hand.
		shadowOf(prices).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(prices).contains("启辰D50 1.6L 手动挡")));
		assertTrue(AppFlow.texts(prices).containsAll(Arrays.asList("特价", "115.2元/天", "武汉光谷广场店")));
		assertFalse(AppFlow.texts(prices).contains("轩逸 1.6L 自动挡"));
	}

	@Test
	public void bOfTwoGuestsBookingTheLastCarTheLaterIsRefused() {
		Activity main = RentalFlow.openMain();
		// Both order screens are reached before either one submits, so both start from the same
		// free car.
		Activity first = RentalFlow.order(RentalFlow.book(RentalFlow.prices(main, "武汉汉口火车站店", TEANA), TEANA));
		Activity second = RentalFlow.order(RentalFlow.book(RentalFlow.prices(main, "武汉汉口火车站店", TEANA), TEANA));

		String message = RentalFlow.submit(first, "张伟", "13912345678");
		// 644.40 is two days at 322.2 each, with no services added.
		assertTrue(message, message.contains("提交成功") && message.contains("总价：644.40元"));
		// The later submit is refused because the first one has already taken the car.
		assertEquals("该车辆已被预订，请选择其他车辆", RentalFlow.submit(second, "刘洋", "13987654321"));
	}

	@Test
	public void cOrdersAreFoundByTheBookingPhone() {
		Activity main = RentalFlow.openMain();
		Activity search = RentalFlow.click(main, R.id.carrentalbookingsearch);
		// Before any search, the page shows only its fixed texts.
		assertEquals(Arrays.asList("查询", "租车订单查询", "刷新"), AppFlow.texts(search));
		// Input is checked in this order: an empty number, then a malformed one, then a
		// well-formed number with no orders, which shows the empty-result text.
		search(search, "", "请输入预订时使用的手机号码");
		search(search, "1391234", "手机号码格式不正确");
		assertTrue(search(search, "13900000000", "暂无数据").contains("暂无数据"));

		List<String> texts = search(search, "13800000002", "已完成");
		assertTrue(texts.containsAll(Arrays.asList("RO201406200003", "广州白云机场店", "684.00")));
		// A finished order offers no cancel action.
		assertFalse(texts.contains("取消预约"));

		// 未登录时预订的订单按预订时的手机号可查，可以取消
		texts = search(search, "13912345678", "已预订");
		assertTrue(texts.containsAll(Arrays.asList(TEANA, "644.40", "取消预约")));

		// 刷新仍按该手机号查询
		shadowOf(search).clickMenuItem(R.id.action_bar_refresh);
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(search).contains(TEANA)));
	}

	@Test
	public void dTheSecondBookingCarriesItsOwnStore() {
		// 没有选门店时价格列表有全城各门店的车
		Activity main = RentalFlow.openMain();
		Activity prices = RentalFlow.prices(main, "武汉汉口火车站店", "轩逸 1.6L 自动挡");
		RentalFlow.order(RentalFlow.book(prices, "轩逸 1.6L 自动挡"));
		// The same price page is reused for a second booking, and its order screen shows the
		// chosen car's store rather than the store picked first.
		List<String> texts = AppFlow.texts(RentalFlow.order(RentalFlow.book(prices, "骐达 1.6L 自动挡")));
		assertTrue(texts.toString(), texts.contains("武汉光谷广场店"));
		assertFalse(texts.contains("武汉汉口火车站店"));
	}
}
