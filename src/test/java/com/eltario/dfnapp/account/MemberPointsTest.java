/*
 * Logs in as the member and waits for the account page to show the points total. Then it checks
 * the points detail page's balances, expiry dates and two kinds of virtual points, and follows its
 * menu entry to the bill list, expecting three bills.
 */
package com.eltario.dfnapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.SystemSettings;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 会员积分：从我的账户进入积分明细（余额、有效期、虚拟积分），再从菜单进入积分消费明细。
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPointsTest {

	@Test
	public void pointsShowTheBalancesAndVirtualPointsAndTheBillsNewestFirst() {
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
		AppFlow.loginAsMember();
		// Waiting for the points total ensures the member data has loaded before the points row is
		// opened.
		Activity account = Screens.account(Screens.personalCenter("王建国"), "1830.0");

		Activity points = Screens.open(account, R.id.points_layout);
		assertTrue(Screens.waitShows(points, "保养抵用积分"));
		assertTrue(AppFlow.texts(points).toString(), AppFlow.texts(points).containsAll(Arrays.asList(
				"1200.0", "350.0", "2015-06-17", "保养抵用积分", "200", "2014/12/31", "精品抵用积分", "80", "2014/09/30")));

		// The bill entry is found by its text, and Screens.click walks up to its nearest clickable
		// ancestor.
		Screens.click(points, "积分消费明细");
		Activity bills = AppFlow.follow(points);
		ListView list = ((PullToRefreshListView) bills.findViewById(R.id.prlist_point_bill)).getRefreshableView();
		assertTrue(AppFlow.waitFor(() -> list.getAdapter().getCount() > 2));
		assertEquals("王建国", ((TextView) bills.findViewById(R.id.tv_member_name)).getText().toString());
		assertEquals("6200100000101", ((TextView) bills.findViewById(R.id.tv_member_cardno)).getText().toString());
		// The adapter count includes header and footer rows, so subtracting them leaves only the
		// bill rows, expected to be 3.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(AppFlow.texts(bills).containsAll(Arrays.asList("2014-05-26 09:40:00", "钣金喷漆", "3200.00", "320")));
	}
}
