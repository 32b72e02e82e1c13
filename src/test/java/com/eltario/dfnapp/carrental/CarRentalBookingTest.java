/*
 * Takes a logged-in member through the four-step rental booking, then checks what that order
 * changes in the later tests. The methods run in name order. Test a books the TEANA car at STORE.
 * Test b finds that car full and has a second order refused. Test c cancels the order and sees the
 * car become bookable again. Test d removes the rental number from the saved personal info. Each
 * test reopens the rental main page through openMain, logging in only if no session is left, and
 * uses RentalFlow for the shared steps.
 */
package com.eltario.dfnapp.carrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.CustomerVerifyActivityCase2;
import com.eltario.dfnapp.activity.carrental.CarRentalBookingStepFourActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 会员预约用车：四步下单、订单查询；订满的车型、已有未完成订单时再下单被拒；取消订单；本地个人信息没有租车客户号时要求重新登录。
 * 按名称顺序运行，后面的测试用前面下的订单。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CarRentalBookingTest {

	private static final String TEANA = "天籁 2.0L 自动挡";
	private static final String SYLPHY = "轩逸 1.6L 自动挡";
	private static final String STORE = "武汉汉口火车站店";

	/**
	 * Checks the login state first, so a session left by an earlier test is reused.
	 */
	private static Activity openMain() {
		if (!DfnApplication.getApp().isLoggedIn()) AppFlow.loginAsMember();
		return RentalFlow.openMain();
	}

	/** 在服务页勾选名为 name 的服务项 */
	private static void check(Activity services, String name) {
		// Service rows are split across three layouts, and the first child of each row is the
		// CheckBox whose label is matched.
		for (int id : new int[] { R.id.insureservice_layout, R.id.boutiqueservice_layout, R.id.valueadded_layout }) {
			ViewGroup layout = (ViewGroup) services.findViewById(id);
			for (int i = 0; i < layout.getChildCount(); i++) {
				CheckBox box = (CheckBox) ((ViewGroup) layout.getChildAt(i)).getChildAt(0);
				// Every matching box is clicked, so a box that is already checked would be
				// unchecked by this call.
				if (name.equals(box.getText().toString())) box.performClick();
			}
		}
	}

	@Test
	public void aMemberBooksACarWithServicesAndFindsTheOrder() {
		Activity main = openMain();
		Activity prices = RentalFlow.prices(main, STORE, TEANA);
		// 预约流程中可预订；特价为折扣乘特价
		assertTrue(AppFlow.texts(prices).containsAll(Arrays.asList("立即预订", "322.2元/天")));

		Activity services = RentalFlow.book(prices, TEANA);
		// 门店的服务项：按天计价的为两天的价格
		assertTrue(AppFlow.texts(services).containsAll(Arrays.asList("第三者责任险", "价格：50.0元，保额：500000元",
				"儿童安全座椅", "价格：50元", "GPS导航仪", "价格：40.0元")));
		// The collision waiver has its own checkbox outside the three service layouts, so it is
		// clicked directly.
		services.findViewById(R.id.riskclashfee_checkbox).performClick();
		check(services, "GPS导航仪");

		Activity order = RentalFlow.order(services);
		assertTrue(order instanceof CarRentalBookingStepFourActivity);
		// Worked total: rent 322.2 × 2 days = 644.40, plus the waiver at 120.00 and GPS at 40.00,
		// gives 804.40.
		assertTrue(AppFlow.texts(order).containsAll(Arrays.asList(TEANA, STORE, "2天", "644.40", "碰损免除", "120.00",
				"GPS导航仪", "40.00", "804.40元")));
		// An empty name is rejected before anything is sent, so the same order screen can be
		// reused for the real submit.
		assertEquals("请输入取车人姓名", RentalFlow.submit(order, "", "13971000001"));

		String message = RentalFlow.submit(order, "王建国", "13971000001");
		assertTrue(message, message.contains("提交成功") && message.contains("总价：804.40元"));
		// Button 1 of the success dialog closes all three booking screens, as the next line
		// checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertTrue(order.isFinishing() && services.isFinishing() && prices.isFinishing());
		// The first successful order stores the customer's rental number in personal info, which
		// the search below and test d depend on.
		assertEquals("RC1001001", DfnApplication.getApp().getPersonalInfo().get("RENT_CAR_NO"));

		// 有租车客户号的会员打开订单查询即看到自己的订单，新的在前
		Activity search = RentalFlow.click(main, R.id.carrentalbookingsearch);
		// The order list fills asynchronously, so waiting for the status text makes sure the rows
		// exist before they are read.
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(search).contains("已预订")));
		assertTrue(AppFlow.texts(search).containsAll(Arrays.asList(TEANA, "804.40", "取消预约")));
	}

	@Test
	public void bTheBookedCarIsFullAndASecondOrderIsRefused() {
		Activity main = openMain();
		Activity prices = RentalFlow.prices(main, STORE, TEANA);
		// The button is read from the TEANA row built by the adapter; it is disabled while the
		// order from test a is active.
		View teana = RentalFlow.row(prices, R.id.car_name, TEANA).findViewById(R.id.booknow);
		assertFalse(teana.isEnabled());
		assertTrue(AppFlow.texts(prices).contains("已订满"));

		// SYLPHY can still be booked, so the refusal comes from the member's open order and not
		// from availability.
		Activity order = RentalFlow.order(RentalFlow.book(prices, SYLPHY));
		assertEquals("您已有未完成的租车订单", RentalFlow.submit(order, "王建国", "13971000001"));
		// A refused submit leaves the order screen open.
		assertFalse(order.isFinishing());
	}

	@Test
	public void cCancellingTheOrderFreesTheCar() {
		Activity main = openMain();
		Activity search = RentalFlow.click(main, R.id.carrentalbookingsearch);
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(search).contains("已预订")));
		// Resetting toasts here makes the wait below see only the cancel result.
		ShadowToast.reset();
		View row = RentalFlow.row(search, R.id.orderstatus, "已预订");
		((ViewGroup) row.findViewById(R.id.canclebooking_layout)).getChildAt(0).performClick();
		assertTrue(AppFlow.waitFor(() -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast())));
		// The row changes its status instead of disappearing, so it is checked as cancelled after
		// the booked text goes away.
		assertTrue(AppFlow.waitFor(() -> !AppFlow.texts(search).contains("已预订")));
		assertTrue(AppFlow.texts(search).contains("已取消"));

		Activity prices = RentalFlow.prices(main, STORE, TEANA);
		// After the cancel, the same car's booking button is enabled again.
		assertTrue(RentalFlow.row(prices, R.id.car_name, TEANA).findViewById(R.id.booknow).isEnabled());
	}

	@Test
	public void dSavedInfoWithoutARentalNumberAsksToLogInAgain() {
		Activity main = openMain();
		DfnApplication app = DfnApplication.getApp();
		// Removing RENT_CAR_NO and saving the map leaves stored info that lacks a rental number
		// while the user stays logged in.
		HashMap info = app.getPersonalInfo();
		info.remove("RENT_CAR_NO");
		app.saveUserInfo(info);

		main.findViewById(R.id.carrentalbookingsearch).performClick();
		// Without a rental number, the search page does not open and a dialog asks the user to log
		// in again.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertEquals("登录已过期，请重新登录", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		// Button 1 confirms the prompt and starts CustomerVerifyActivityCase2.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(CustomerVerifyActivityCase2.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
