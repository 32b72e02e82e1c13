package com.eltario.dfnapp.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.AgencyBookingInfoActivity;
import com.eltario.dfnapp.activity.AgencybookingActivity;
import com.eltario.dfnapp.model.SystemSettings;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 代办预约（只对会员）：专营店的代办项目与费用、期望完成日期、备注，提交后的预约记录。按名称顺序运行（登录状态跨测试保留）。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgencyBookingTest {

	/** 主页的应用中心，按下代办预约 */
	private static Activity clickAgencyBooking() {
		DfnApplication app = DfnApplication.getApp();
		Activity main = AppFlow.start();
		// Clears pages opened earlier, so that follow() returns the page this click opens.
		shadowOf(app).clearNextStartedActivities();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		AppFlow.waitFor(() -> main.findViewById(R.id.agencybooking) != null);
		// Clears any earlier toast, so the non-member test reads only the toast this click raises.
		ShadowToast.reset();
		main.findViewById(R.id.agencybooking).performClick();
		return main;
	}

	private static Activity openAgencyBookingAsMember() {
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
		AppFlow.loginAsMember();
		Activity booking = AppFlow.follow(clickAgencyBooking());
		assertTrue(booking instanceof AgencybookingActivity);
		// The service type spinner is enabled only after the page has its data. Reading texts
		// before that would see an empty form.
		assertTrue(AppFlow.waitFor(() -> booking.findViewById(R.id.servicetype).isEnabled()));
		return booking;
	}

	@Test
	public void aMemberBooksAServiceAndFindsItFirstInTheRecords() {
		Activity booking = openAgencyBookingAsMember();
		List<String> texts = AppFlow.texts(booking);
		assertTrue(texts.containsAll(List.of("王建国", "13971000001", "武汉东风日产汉口专营店", "车辆年检代办", "100元", "260元")));

		((Spinner) booking.findViewById(R.id.servicetype)).setSelection(1, false);
		AppFlow.waitFor(() -> AppFlow.texts(booking).contains("违章处理代办"));
		assertTrue(AppFlow.texts(booking).containsAll(List.of("50元", "0元")));
		((EditText) booking.findViewById(R.id.remark)).setText("请尽快办理");
		booking.findViewById(R.id.save_btn).performClick();
		assertTrue(AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("申请预约成功", ShadowToast.getTextOfLatestToast());
		assertTrue(booking.isFinishing());

		Activity records = AppFlow.follow(booking);
		assertTrue(records instanceof AgencyBookingInfoActivity);
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.agencybookinginfo_list)).getRefreshableView();
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(records).contains("待受理")));
		texts = AppFlow.texts(records);
		// The record shows the default expected date, tomorrow. LocalDate.toString gives
		// yyyy-MM-dd with zero padding.
		String tomorrow = LocalDate.now().plusDays(1).toString();
		// Taking every second text from index 1 relies on the first record's labels and values
		// alternating, with the new booking at the top of the list.
		assertEquals(List.of("待受理", "违章处理代办", "武汉东风日产汉口专营店", "0", "50", tomorrow),
				List.of(texts.get(1), texts.get(3), texts.get(5), texts.get(7), texts.get(9), texts.get(11)));
		// An older, finished record is still listed below the new one.
		assertTrue(texts.containsAll(List.of("已办结", "2014-02-20")));
	}

	@Test
	public void bAFinishDateThatIsNotInTheFutureIsRefused() {
		Activity booking = openAgencyBookingAsMember();
		booking.findViewById(R.id.expecttime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate today = LocalDate.now();
		// DatePickerDialog months are 0-based, so month 3 is passed as 2.
		picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The form shows the date without zero padding, for example month 3 as "-3-". This differs
		// from LocalDate.toString.
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(booking)
				.contains(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth())));

		ShadowToast.reset();
		booking.findViewById(R.id.save_btn).performClick();
		// Today itself counts as too early, so only a date after today is accepted.
		assertEquals("预约时间不能早于今天", ShadowToast.getTextOfLatestToast());
		assertFalse(booking.isFinishing());
		assertNull(shadowOf(booking).getNextStartedActivity());
	}

	@Test
	public void cANonMemberIsTurnedAway() {
		DfnApplication app = DfnApplication.getApp();
		AppFlow.login("200002", "HR16654321");
		// ISMEMBER "0" marks a non-member. Waiting for personal info keeps the click from running
		// before this user's data replaces the member's.
		assertTrue(AppFlow.waitFor(() -> app.getPersonalInfo() != null && "0".equals(app.getPersonalInfo().get("ISMEMBER"))));
		clickAgencyBooking();
		assertEquals("该功能仅对会员开放", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
