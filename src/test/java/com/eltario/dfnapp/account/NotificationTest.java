/*
 * Checks the unread badge in the personal center and the notification list behind it. The member
 * first sees a count of 2 and a newest-first list whose first two rows are marked unread. The
 * badge is gone once the list has been opened, and a pull-to-refresh clears the unread markers and
 * title colours. A customer without notifications sees the empty state.
 */
package com.eltario.dfnapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.SystemSettings;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 通知中心和“我的消息”上的未读数量角标。
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Before
	public void guideShown() {
		// Marks the guide as shown before each test, so AppFlow.start goes to the main tabs.
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
	}

	@Test
	public void theBadgeCountsUnreadNotificationsUntilTheListIsSeen() {
		AppFlow.loginAsMember();
		Activity center = Screens.personalCenter("王建国");
		// The badge is detected as a visible text "2" anywhere on the page.
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(center).contains("2")));

		Activity notifications = Screens.open(center, R.id.myinfo);
		ListView list = ((PullToRefreshListView) notifications.findViewById(R.id.notifycation_list)).getRefreshableView();
		assertTrue(Screens.waitShows(notifications, "车主关爱月"));
		List<String> texts = AppFlow.texts(notifications);
		// 新的在前
		assertTrue(texts.indexOf("车主关爱月") < texts.indexOf("保养提醒") && texts.indexOf("保养提醒") < texts.indexOf("会员升级"));
		assertTrue(texts.contains("2014-06-05 08:45:00"));
		// Child positions include header rows, so the first notification row sits at the header
		// count, assuming the list is scrolled to the top.
		int first = list.getHeaderViewsCount();
		assertEquals(View.VISIBLE, list.getChildAt(first).findViewById(R.id.is_read).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(first + 1).findViewById(R.id.is_read).getVisibility());
		assertEquals(View.GONE, list.getChildAt(first + 2).findViewById(R.id.is_read).getVisibility());

		// 看过之后不再算未读
		Activity again = Screens.personalCenter("王建国");
		// Drains the main looper for about 10 seconds, so the updated unread count is applied
		// before the check.
		AppFlow.waitFor(() -> false);
		assertFalse(AppFlow.texts(again).contains("2"));

		// 下拉刷新：都已读了，原先标红的行恢复布局里的标题颜色
		pullDown(notifications.findViewById(R.id.notifycation_list));
		assertTrue(AppFlow.waitFor(() -> list.getChildAt(first).findViewById(R.id.is_read).getVisibility() == View.GONE));
		// The plain title colour is read from a freshly inflated row, so it is not hard-coded
		// here.
		int plain = ((TextView) View.inflate(notifications, R.layout.notification_listitem, null).findViewById(R.id.notification_title)).getCurrentTextColor();
		for (int row = first; row < first + 2; row++) {
			assertEquals(plain, ((TextView) list.getChildAt(row).findViewById(R.id.notification_title)).getCurrentTextColor());
		}
	}

	/** 手指在列表顶端慢慢向下拖，再松开 */
	private static void pullDown(View view) {
		// All events share one timestamp; only the position changes.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// y runs 30, 50 … 810, which is 40 move events, a gradual drag of 800 pixels down from the
		// touch-down at y 10.
		for (int y = 30; y <= 810; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 810, 0));
	}

	@Test
	public void aCustomerWithoutNotificationsSeesNoData() {
		AppFlow.login("200002", "HR16654321");
		DfnApplication app = DfnApplication.getApp();
		// Waits for this customer's VIN, so the screens below belong to this login and not an
		// earlier one.
		AppFlow.waitFor(() -> app.getUserCarInfo() != null && "LGBF1AE05EY200002".equals(app.getUserCarInfo().get("VIN")));
		Activity notifications = Screens.open(Screens.personalCenter("李晓梅"), R.id.myinfo);
		// With no notifications, the list shows a no-data text instead of rows.
		assertTrue(Screens.waitShows(notifications, "暂无数据"));
		assertFalse(AppFlow.texts(notifications).contains("车主关爱月"));
	}
}
