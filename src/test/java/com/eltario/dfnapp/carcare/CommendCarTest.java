/*
 * Checks the recommended-car records on the my-business page. A member sees his records, and
 * another account has none. Each test logs in its own account before opening the page; test b
 * waits until the app holds that account's car, so the page reflects the new login.
 */
package com.eltario.dfnapp.carcare;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.CommendCarInfoActivity;
import com.eltario.dfnapp.fragment.PersonalCenterFragment;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/**
 * 推荐车型：我的业务中会员推荐购车的记录（新的在前，厂家与专营店积分为推荐积分与到车积分之和）；非会员没有记录。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommendCarTest {

	private static Activity open() {
		// The page opens in two steps: the my-business page from the personal center, then the
		// recommended-car entry on it.
		Activity business = CarCareFlow.click(CarCareFlow.mainTab(PersonalCenterFragment.class), R.id.mybusiness);
		Activity commend = CarCareFlow.click(business, R.id.rl_commend_carinfo);
		assertTrue(commend instanceof CommendCarInfoActivity);
		return commend;
	}

	@Test
	public void aAMemberSeesTheCarsBoughtOnHisRecommendation() {
		AppFlow.loginAsMember();
		Activity commend = open();
		// Waiting for one expected text first lets the list load before the other texts are
		// checked together.
		assertTrue(CarCareFlow.shows(commend, "刘芳"));
		assertTrue(AppFlow.texts(commend).containsAll(Arrays.asList("王建国", "6200100000101", "奇骏", "800.0", "350.0",
				"2014-04-15", "2014-04-20")));
	}

	@Test
	public void bANonMemberHasNone() {
		// Logs in a second account, one without recommendation records.
		AppFlow.login("200002", "HR16654321");
		DfnApplication app = DfnApplication.getApp();
		// Waits until the stored car info carries this account's VIN, so the page reads the new
		// account instead of the member logged in by test a.
		assertTrue(AppFlow.waitFor(() -> app.getUserCarInfo() != null && "LGBF1AE05EY200002".equals(app.getUserCarInfo().get("VIN"))));
		assertTrue(CarCareFlow.shows(open(), "暂无数据"));
	}
}
