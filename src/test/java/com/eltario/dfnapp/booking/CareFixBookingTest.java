/*
 * Drives the care and repair booking flow from the app center: choosing a dealer, choosing a time
 * slot, submitting, and then reading and cancelling the records. The helpers open each chooser
 * page with startActivityForResult. They store that start in the shared field started and feed the
 * chooser's result back with returnResult. The tests run in name order, and the login and the
 * server-side bookings carry over from test a to test b. Test b relies on its own booking filling
 * slot 4 and on cancelling it to free the slot again.
 */
package com.eltario.dfnapp.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.amap.api.location.LocationManagerProxy;
import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.CareFixBookingFragmentActivity;
import com.eltario.dfnapp.activity.CareFixBookingInfoActivity;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.activity.DlrBookingTimeActivity;
import com.eltario.dfnapp.activity.DlrIndexableActivity;
import com.eltario.dfnapp.model.SystemSettings;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * 保养维修预约：选专营店、选时段（已约满的不能选）、提交，预约记录与取消。按名称顺序运行（登录状态跨测试保留）。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareFixBookingTest {

	/** 会员从应用中心打开保养维修预约 */
	private static Activity openBooking() {
		// Logs in only when needed, because the login state carries over between the ordered
		// tests.
		DfnApplication app = DfnApplication.getApp();
		SystemSettings.getInstance(app).markGuidPageShown();
		if (!app.isLoggedIn()) {
			AppFlow.loginAsMember();
		}
		Activity main = AppFlow.start();
		// Clears the recorded activity starts so that follow picks up the page opened by the click
		// below, not a leftover from earlier.
		shadowOf(app).clearNextStartedActivities();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		AppFlow.waitFor(() -> main.findViewById(R.id.carefixbooking) != null);
		main.findViewById(R.id.carefixbooking).performClick();
		Activity booking = AppFlow.follow(main);
		// The app-center button must open the booking page itself; any other page fails here.
		assertTrue(booking instanceof CareFixBookingFragmentActivity);
		// Waits for the submit button so callers can click it as soon as this returns.
		AppFlow.waitFor(() -> booking.findViewById(R.id.save_btn) != null);
		return booking;
	}

	/** 最近一次为结果打开的页面 */
	private static ShadowActivity.IntentForResult started;

	/** 打开预约时段页，等到时段列出 */
	private static DlrBookingTimeActivity openTimes(Activity booking) {
		// Empties the recorded starts so that the peek below sees the start caused by this click.
		shadowOf(DfnApplication.getApp()).clearNextStartedActivities();
		booking.findViewById(R.id.search_bookingtime).performClick();
		// Peeked, not taken, so the start is still available to follow; the stored intent lets
		// receiveResult match the original request.
		started = shadowOf(booking).peekNextStartedActivityForResult();
		DlrBookingTimeActivity times = (DlrBookingTimeActivity) AppFlow.follow(booking);
		GridView grid = (GridView) times.findViewById(R.id.workspace_grid);
		// Waits until the slot grid has at least one slot, so clickSlot can index into it.
		assertTrue(AppFlow.waitFor(() -> grid.getAdapter().getCount() > 0));
		return times;
	}

	/** 在时段页点第 slot 个时段 */
	private static void clickSlot(DlrBookingTimeActivity times, int slot) {
		GridView grid = (GridView) times.findViewById(R.id.workspace_grid);
		// Builds the slot's view from the adapter and uses the slot number as both position and
		// id, so slots need not be laid out on screen.
		grid.performItemClick(grid.getAdapter().getView(slot, null, grid), slot, slot);
	}

	/** 把打开的页面（以 startActivityForResult 打开）的结果交回预约页 */
	private static void returnResult(Activity booking, Activity from) {
		// Passes the chooser's result code and intent to the booking page as the answer to the
		// request stored in started; the result is wrongly routed if started belongs to another
		// chooser.
		shadowOf(booking).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static Activity submit(Activity booking) {
		// Resetting first makes the wait below see only the toast caused by this submit.
		ShadowToast.reset();
		booking.findViewById(R.id.save_btn).performClick();
		assertTrue(AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("申请预约成功", ShadowToast.getTextOfLatestToast());
		// A successful submit opens the booking records page, which the caller uses for the cancel
		// checks.
		Activity records = AppFlow.follow(booking);
		assertTrue(records instanceof CareFixBookingInfoActivity);
		return records;
	}

	/**
	 * The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the unwrapped
	 * adapter is returned; its positions then count only the bookings, without the header rows.
	 */
	private static ListAdapter bookings(Activity records) {
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.carefixbookinginfo_list)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Month and day are not zero-padded, so month 3 and day 7 produce "/3/7 08:30:00"; this must
	 * match how the booking page prints the chosen slot.
	 */
	private static String tomorrowAt(String time) {
		LocalDate day = LocalDate.now().plusDays(1);
		return day.getYear() + "/" + day.getMonthValue() + "/" + day.getDayOfMonth() + " " + time + ":00";
	}

	@Test
	public void aCareBookingAtAChosenDealerAndTimeThenItsCancel() {
		// Sets a fixed location so the dealer page can show nearby dealers.
		LocationManagerProxy.setFix(30.60, 114.30);
		Activity booking = openBooking();
		// Checks that the logged-in member's name, plate and member dealer are already filled in
		// before anything is chosen.
		assertTrue(AppFlow.texts(booking).containsAll(List.of("王建国", "鄂A12345", "武汉东风日产汉口专营店")));

		// 选择专营店：附近的经销商，选武汉光谷
		booking.findViewById(R.id.searchdlr).performClick();
		started = shadowOf(booking).peekNextStartedActivityForResult();
		Activity dealers = AppFlow.follow(booking);
		assertTrue(dealers instanceof DlrIndexableActivity);
		AppFlow.waitForFirstFix();
		ListView dealerList = (ListView) dealers.findViewById(R.id.dlrindexable_listview);
		// Exactly two dealers are expected near the fixed location; the first is chosen.
		assertTrue(AppFlow.waitFor(() -> dealerList.getAdapter() != null && dealerList.getAdapter().getCount() == 2));
		dealerList.performItemClick(dealerList.getAdapter().getView(0, null, dealerList), 0, 0);
		returnResult(booking, dealers);
		assertTrue(AppFlow.texts(booking).contains("武汉光谷"));

		// 没有选预约时间、保养里程时不提交
		ShadowToast.reset();
		booking.findViewById(R.id.save_btn).performClick();
		assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

		DlrBookingTimeActivity times = openTimes(booking);
		clickSlot(times, 0);
		returnResult(booking, times);
		// Slot 0 is expected to be tomorrow at 08:30.
		assertTrue(AppFlow.texts(booking).contains(tomorrowAt("08:30")));

		ShadowToast.reset();
		booking.findViewById(R.id.save_btn).performClick();
		assertEquals("请选择保养里程", ShadowToast.getTextOfLatestToast());
		((Spinner) booking.findViewById(R.id.caremileage)).setSelection(2, false);
		Activity records = submit(booking);

		// Two records are expected: the new booking at position 0 and an already confirmed one at
		// position 1.
		assertTrue(AppFlow.waitFor(() -> bookings(records).getCount() == 2));
		List<String> texts = AppFlow.texts(records);
		assertTrue(texts.containsAll(List.of("待确认", "武汉东风日产光谷专营店", "027-87660002", "10000公里保养,", tomorrowAt("08:30"))));
		View mine = bookings(records).getView(0, null, null);
		View confirmed = bookings(records).getView(1, null, null);
		// A confirmed booking offers no cancel button.
		assertEquals(View.GONE, confirmed.findViewById(R.id.canclebooking).getVisibility());

		mine.findViewById(R.id.canclebooking).performClick();
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(records).contains("已取消")));
		// Once cancelled, the booking loses its cancel button too.
		assertEquals(View.GONE, bookings(records).getView(0, null, null).findViewById(R.id.canclebooking).getVisibility());
	}

	@Test
	public void bAFullTimeSlotCannotBeChosenUntilItsBookingIsCancelled() {
		// Clears the location fix set by test a.
		LocationManagerProxy.clearFix();
		Activity booking = openBooking();
		// Switches the form to a repair booking, which adds the problem description field.
		booking.findViewById(R.id.fixbooking_title).performClick();
		assertTrue(AppFlow.waitFor(() -> booking.findViewById(R.id.problemdes) != null));
		((EditText) booking.findViewById(R.id.problemdes)).setText("刹车异响");

		// 16:30 的时段只能约一辆车
		DlrBookingTimeActivity times = openTimes(booking);
		// The slot page title confirms that the page knows this is a repair booking.
		assertEquals("维修预约", ((DfnSherlockActivity) times).sherlockActionBar().getTitle());
		// Slot 4 is the 16:30 slot, which takes only one car, so this booking fills it.
		clickSlot(times, 4);
		returnResult(booking, times);
		Activity records = submit(booking);

		((DfnSherlockActivity) records).sherlockActionBar().setSelectedNavigationItem(1);
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(records).contains("刹车异响")));

		Activity again = openBooking();
		again.findViewById(R.id.fixbooking_title).performClick();
		AppFlow.waitFor(() -> again.findViewById(R.id.problemdes) != null);
		// A second booking page, opened on top, must now show slot 4 as full.
		DlrBookingTimeActivity full = openTimes(again);
		assertTrue(AppFlow.texts(full).contains("已约满"));
		ShadowToast.reset();
		clickSlot(full, 4);
		assertEquals("该时段已约满，请选择其他时段", ShadowToast.getTextOfLatestToast());
		// Tapping a full slot only shows a toast and leaves the slot page open.
		assertFalse(full.isFinishing());

		// Cancels the repair booking still shown at the top of the records page, which frees slot
		// 4.
		bookings(records).getView(0, null, null).findViewById(R.id.canclebooking).performClick();
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(records).contains("已取消")));
		// Reopens the slot page from the second booking form to see the freed slot.
		DlrBookingTimeActivity freed = openTimes(again);
		assertFalse(AppFlow.texts(freed).contains("已约满"));
		clickSlot(freed, 4);
		// A free slot is accepted, which closes the slot page.
		assertTrue(freed.isFinishing());
	}
}
