/*
 * Checks the road-rescue page: the hotline and insurers are always listed, and the own dealer only
 * after login. Clicking a row starts a call, and dialled reads the number from the started call
 * intent. When an insurer has two numbers, a choice dialog comes first. Test a runs without a
 * login, before test b logs in.
 */
package com.eltario.dfnapp.carcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.fragment.AppCenterFragment;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 道路救援：客服热线与保险公司的电话，登录后另有自己经销商的服务电话；点一行即拨打，多个号码时先选号码。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RescueTest {

	private static Activity openRescue() {
		Activity rescue = CarCareFlow.click(CarCareFlow.mainTab(AppCenterFragment.class), R.id.emergencysave);
		// Waits until the hotline number is shown, so the page content is there before the tests
		// read it.
		assertTrue(CarCareFlow.shows(rescue, "95518"));
		return rescue;
	}

	/** 点 view 后拨打的号码。 */
	private static String dialled(Activity activity, View view) {
		view.performClick();
		// Takes the first recorded start, so the click must be the only start recorded since the
		// page was opened.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The scheme-specific part of a tel: URI is the number itself, without the scheme.
		return call.getData().getSchemeSpecificPart();
	}

	@Test
	public void aWithoutLoginTheHotlineAndInsurersAreShownButNoDealer() {
		Activity rescue = openRescue();
		assertTrue(AppFlow.texts(rescue).containsAll(Arrays.asList("东风日产客户服务热线", "800-830-8888", "中国人保财险", "中国平安财险")));
		// No login, so the dealer row is hidden.
		assertEquals(View.GONE, rescue.findViewById(R.id.dlr_layout).getVisibility());
		assertEquals("800-830-8888", dialled(rescue, rescue.findViewById(R.id.eightzerozero_layout)));
	}

	@Test
	public void bTheOwnDealerIsCalledAndAnInsurerWithTwoNumbersAsksWhichOne() {
		AppFlow.loginAsMember();
		Activity rescue = openRescue();
		assertTrue(AppFlow.texts(rescue).containsAll(Arrays.asList("武汉东风日产汉口专营店", "027-82880002")));
		assertEquals("027-82880002", dialled(rescue, rescue.findViewById(R.id.dlr_layout)));

		// Uses the row of the insurer with two numbers, which shows a choice dialog instead of
		// calling.
		CarCareFlow.inRow(rescue, "太平洋财险", R.id.insure_layout).performClick();
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("95500", "4008195500"), Arrays.asList(choice.getItems()));
		// Choosing item 1 dials the second number.
		choice.clickOnItem(1);
		assertEquals("4008195500", shadowOf(rescue).getNextStartedActivity().getData().getSchemeSpecificPart());
	}
}
