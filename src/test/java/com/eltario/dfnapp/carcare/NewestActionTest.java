/*
 * Tests the latest-activity feature opened from the app center tab; the letter prefixes combine
 * with NAME_ASCENDING to run the three tests in a fixed order. Without a login, the entry leads to
 * customer verification. As a member, the list shows the activity and its dates, and the detail
 * page allows joining once and refuses a repeat. A refresh then shows 已参加, and an activity of
 * another type can also be joined.
 */
package com.eltario.dfnapp.carcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.CustomerVerifyActivityCase2;
import com.eltario.dfnapp.activity.NewestActionDetailActivity;
import com.eltario.dfnapp.fragment.AppCenterFragment;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 最新活动：列表、详情、会员报名（只能一次），列表随后显示已参加；没有登录时先验证客户。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewestActionTest {

	/**
	 * Resetting first makes the latest toast null, so the wait returns only on this click's answer
	 * rather than a toast left by an earlier join.
	 */
	private static String participate(Activity detail) {
		ShadowToast.reset();
		detail.findViewById(R.id.ll_participate).performClick();
		AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aWithoutLoginTheCustomerIsVerifiedFirst() {
		Activity next = CarCareFlow.click(CarCareFlow.mainTab(AppCenterFragment.class), R.id.newestaction);
		assertTrue(next instanceof CustomerVerifyActivityCase2);
	}

	@Test
	public void bAMemberTakesPartOnceAndTheListShowsIt() {
		AppFlow.loginAsMember();
		Activity list = CarCareFlow.click(CarCareFlow.mainTab(AppCenterFragment.class), R.id.newestaction);
		assertTrue(CarCareFlow.shows(list, "汉口店会员答谢会"));
		assertTrue(AppFlow.texts(list).containsAll(Arrays.asList("我要参加", "2014-08-01", "2030-08-31")));

		CarCareFlow.inRow(list, "汉口店会员答谢会", R.id.ll_action_click).performClick();
		Activity detail = AppFlow.follow(list);
		assertTrue(detail instanceof NewestActionDetailActivity);
		assertTrue(AppFlow.texts(detail).containsAll(Arrays.asList("汉口店会员答谢会", "2030-08-25", "会员凭卡到店参加答谢会，现场抽奖。")));
		assertEquals("报名成功", participate(detail));
		// A second join with the same vehicle must be refused with this message.
		assertEquals("您已报名该活动", participate(detail));

		// The list shows 已参加 only after the refresh menu item reloads it.
		shadowOf(list).clickMenuItem(R.id.action_bar_refresh);
		assertTrue(CarCareFlow.shows(list, "已参加"));
	}

	@Test
	public void cAnActionIsJoinedUnderItsOwnType() {
		AppFlow.loginAsMember();
		Activity list = CarCareFlow.click(CarCareFlow.mainTab(AppCenterFragment.class), R.id.newestaction);
		assertTrue(CarCareFlow.shows(list, "东风日产车主自驾游"));
		CarCareFlow.inRow(list, "东风日产车主自驾游", R.id.ll_action_click).performClick();
		// The detail page opened from this row sends this activity's own type, and the join
		// succeeds.
		assertEquals("报名成功", participate(AppFlow.follow(list)));
	}
}
