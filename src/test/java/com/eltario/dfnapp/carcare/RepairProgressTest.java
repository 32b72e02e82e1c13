/*
 * Checks the repair progress, claim progress and repair history pages under my business. Test a
 * uses the member, whose car has one repair in progress, two claims and past repairs. Test b uses
 * a car with none and expects the empty messages. Each page is opened from the same my-business
 * page, since click drops earlier recorded starts before each click.
 */
package com.eltario.dfnapp.carcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.BusinessCenterActivity;
import com.eltario.dfnapp.fragment.PersonalCenterFragment;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/**
 * 我的业务中的维修进度、理赔进度（按理赔单号切换）和维修历史；没有记录的车辆。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RepairProgressTest {

	/** 从个人中心打开我的业务。 */
	private static Activity myBusiness() {
		Activity business = CarCareFlow.click(CarCareFlow.mainTab(PersonalCenterFragment.class), R.id.mybusiness);
		assertTrue(business instanceof BusinessCenterActivity);
		return business;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aTheLatestRepairEachClaimAndTheHistoryAreShown() {
		AppFlow.loginAsMember();
		Activity business = myBusiness();

		Activity fix = CarCareFlow.click(business, R.id.rl_fix_progress);
		// Waiting for the progress percentage lets the page load before its fields are read.
		assertTrue(CarCareFlow.shows(fix, "60%"));
		assertEquals(Arrays.asList("维修中", "武汉东风日产汉口专营店", "2014-06-18 17:30"), Arrays.asList(text(fix, R.id.currentstatus),
				text(fix, R.id.fixdlr), text(fix, R.id.predicthandovercartime)));

		Activity claim = CarCareFlow.click(business, R.id.rl_claim_progress);
		Spinner numbers = (Spinner) claim.findViewById(R.id.compensate_no_spinner);
		// The spinner is expected to start on this claim number; the wait also covers the claim
		// list loading.
		assertTrue(AppFlow.waitFor(() -> "PC2014060201".equals(numbers.getSelectedItem())));
		assertEquals("已定损", text(claim, R.id.currentstatus));
		assertEquals("2014-06-03", text(claim, R.id.assessed_date));
		// Choosing the second claim number reloads the status, so the wait below watches for the
		// other claim's status.
		numbers.setSelection(1);
		assertTrue(AppFlow.waitFor(() -> "已结案".equals(text(claim, R.id.currentstatus))));
		assertEquals("2014-03-26", text(claim, R.id.returned_date));

		Activity history = CarCareFlow.click(business, R.id.rl_fix_history);
		// Waiting for one repair time lets the history load before the other texts are checked
		// together.
		assertTrue(CarCareFlow.shows(history, "2014-06-18 08:50:00"));
		assertTrue(AppFlow.texts(history).containsAll(Arrays.asList("维修中", "660.00", "2014-02-22 10:20:00",
				"武汉东风日产光谷专营店", "已交车", "1690.00")));
	}

	@Test
	public void bACarWithoutRepairsOrClaimsSaysSo() {
		// Logs in the second account, whose car has no repairs or claims.
		AppFlow.login("200002", "HR16654321");
		DfnApplication app = DfnApplication.getApp();
		// Waits until the app holds this account's car, so the pages do not show the member's data
		// from test a.
		assertTrue(AppFlow.waitFor(() -> app.getUserCarInfo() != null && "LGBF1AE05EY200002".equals(app.getUserCarInfo().get("VIN"))));
		Activity business = myBusiness();
		assertTrue(CarCareFlow.shows(CarCareFlow.click(business, R.id.rl_fix_progress), "暂无维修进度信息"));
		assertTrue(CarCareFlow.shows(CarCareFlow.click(business, R.id.rl_claim_progress), "暂无理赔进度信息"));
		assertTrue(CarCareFlow.shows(CarCareFlow.click(business, R.id.rl_fix_history), "暂无数据"));
	}
}
