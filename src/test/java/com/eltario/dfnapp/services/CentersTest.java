/*
 * Tests entry points from the personal center and the car center, plus the environmental
 * calculator. opened() pops the next recorded activity start and returns its class name or null,
 * so each click is checked on its own; a start left unconsumed would show up in the next check.
 * text() reads a TextView's text by id. The car-center and calculator tests open their screens
 * directly through AppFlow.open, while the business test logs in as a member and starts the app.
 */
package com.eltario.dfnapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.AgencyBookingInfoActivity;
import com.eltario.dfnapp.activity.CareFixBookingInfoActivity;
import com.eltario.dfnapp.activity.ChargePileActivity;
import com.eltario.dfnapp.activity.ClaimProgressActivity;
import com.eltario.dfnapp.activity.CommendCarInfoActivity;
import com.eltario.dfnapp.activity.DlrSearchActivity;
import com.eltario.dfnapp.activity.EnergySavingShareActivity;
import com.eltario.dfnapp.activity.EnvironmentalPioneerActivity;
import com.eltario.dfnapp.activity.FixHistoryActivity;
import com.eltario.dfnapp.activity.FixProgressActivity;
import com.eltario.dfnapp.activity.MainTabFragmentActivity;
import com.eltario.dfnapp.activity.UsedCarAssessmentInfoActivity;
import com.eltario.dfnapp.activity.nyanbao.BussinessInsureContinueActivity;
import com.eltario.dfnapp.model.SystemSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的业务（各记录与进度的入口）、爱车中心的日产与启辰两页、环保先锋的节能与减排计算
 */
@RunWith(RobolectricTestRunner.class)
public class CentersTest {

	static String opened(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void myBusinessLeadsToTheRecordsAndProgressLists() {
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
		AppFlow.loginAsMember();
		Activity main = AppFlow.start();
		// Drains every start recorded during login and launch, so opened() below sees only the row
		// clicks.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// 登录过程打开的页面
		}
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AppFlow.waitFor(() -> main.findViewById(R.id.mybusiness) != null);
		main.findViewById(R.id.mybusiness).performClick();
		Activity business = AppFlow.follow(main);
		assertTrue(AppFlow.texts(business).contains("我的业务"));

		// rows and screens are parallel arrays: a click on rows[i] must open screens[i].
		int[] rows = { R.id.rl_carefix_bookinginfo, R.id.rl_agency_bookinginfo, R.id.rl_usedcar_assessmentinfo,
				R.id.rl_fix_progress, R.id.rl_claim_progress, R.id.rl_fix_history, R.id.rl_commend_carinfo,
				R.id.rl_insure_continue };
		Class[] screens = { CareFixBookingInfoActivity.class, AgencyBookingInfoActivity.class,
				UsedCarAssessmentInfoActivity.class, FixProgressActivity.class, ClaimProgressActivity.class,
				FixHistoryActivity.class, CommendCarInfoActivity.class, BussinessInsureContinueActivity.class };
		for (int i = 0; i < rows.length; i++) {
			business.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), opened(business));
		}
	}

	@Test
	public void theCarCenterShowsTheNissanCarsThenTheQichenCarsAndTheirServices() {
		// The intentextra_nametag extra 0 opens the main screen as a visitor.
		Activity main = AppFlow.open(MainTabFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainTabFragmentActivity.class).putExtra("intentextra_nametag", 0));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AppFlow.waitFor(() -> main.findViewById(R.id.red_left_navigate) != null);
		assertEquals("奇骏", text(main, R.id.carname));
		// 第一辆往左翻到最后一辆，最后一辆往右回到第一辆
		main.findViewById(R.id.red_left_navigate).performClick();
		AppFlow.waitFor(() -> "途乐".equals(text(main, R.id.carname)));
		main.findViewById(R.id.red_right_navigate).performClick();
		AppFlow.waitFor(() -> "奇骏".equals(text(main, R.id.carname)));
		assertEquals("奇骏", text(main, R.id.carname));
		main.findViewById(R.id.dlr_search).performClick();
		Intent dealers = shadowOf(main).getNextStartedActivity();
		assertEquals(DlrSearchActivity.class.getName(), dealers.getComponent().getClassName());
		// The dealer search carries brand code "1" for this car page.
		assertEquals("1", dealers.getStringExtra("CarBrandCode"));

		// qichencenter_title switches the car center to its second page, which is ready once
		// green_pioneer exists.
		main.findViewById(R.id.qichencenter_title).performClick();
		AppFlow.waitFor(() -> main.findViewById(R.id.green_pioneer) != null);
		assertEquals("启辰e30", text(main, R.id.carname));
		main.findViewById(R.id.charge_search).performClick();
		assertEquals(ChargePileActivity.class.getName(), opened(main));
		main.findViewById(R.id.booking_test_driving).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Dismissed so the test-drive dialog does not stay over the screen for the next click.
		ShadowDialog.getLatestDialog().dismiss();
		main.findViewById(R.id.green_pioneer).performClick();
		assertEquals(EnvironmentalPioneerActivity.class.getName(), opened(main));
	}

	@Test
	public void theEnvironmentalPioneerCalculatesTheSavingAndTheEmissionBeforeSharing() {
		Activity pioneer = AppFlow.open(EnvironmentalPioneerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EnvironmentalPioneerActivity.class));
		pioneer.findViewById(R.id.btn_share_now).performClick();
		// Sharing before any calculation is refused with a toast.
		assertEquals("请先计算", ShadowToast.getTextOfLatestToast());

		((EditText) pioneer.findViewById(R.id.et_mileage)).setText("1000");
		pioneer.findViewById(R.id.btn_calculate_now).performClick();
		// For 1000 km the saving is the difference of the two fees, 560.00 − 73.00 = 487.00, and
		// the same 487.00 is what the share intent carries below.
		assertEquals("560.00", text(pioneer, R.id.tv_common_energy_fee));
		assertEquals("73.00", text(pioneer, R.id.tv_qichen_energy_fee));
		assertEquals("487.00", text(pioneer, R.id.tv_saving_energy_fee));
		assertEquals("243.50", text(pioneer, R.id.tv_qingfeng));
		pioneer.findViewById(R.id.btn_share_now).performClick();
		Intent share = shadowOf(pioneer).getNextStartedActivity();
		assertEquals(EnergySavingShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("1000", share.getStringExtra("Kilometer"));
		assertEquals("487.00", share.getStringExtra("EnergyFee"));

		// The emission tab reuses the et_mileage id, so the field is looked up and filled again
		// after the switch.
		pioneer.findViewById(R.id.emissionreduction_title).performClick();
		AppFlow.waitFor(() -> pioneer.findViewById(R.id.tv_common_carbon_kg) != null);
		((EditText) pioneer.findViewById(R.id.et_mileage)).setText("abc");
		// Non-numeric input is rejected with a toast and no calculation.
		pioneer.findViewById(R.id.btn_calculate_now).performClick();
		assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
		((EditText) pioneer.findViewById(R.id.et_mileage)).setText("1000");
		pioneer.findViewById(R.id.btn_calculate_now).performClick();
		assertEquals("189.00", text(pioneer, R.id.tv_common_carbon_kg));
		assertEquals("10.33", text(pioneer, R.id.tv_planting_trees));
	}
}
