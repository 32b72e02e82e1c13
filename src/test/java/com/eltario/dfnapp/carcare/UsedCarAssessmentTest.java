/*
 * Checks the used-car assessment request form and its records list. openForm logs in the member,
 * opens the form and fills in mileage and expected price. submit returns the toast for one click.
 * Test a makes a request and cancels it, so that in test b the first new request succeeds. The
 * second request is refused because the first is still unconfirmed.
 */
package com.eltario.dfnapp.carcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.UsedCarAssessmentActivity;
import com.eltario.dfnapp.activity.UsedCarAssessmentInfoActivity;
import com.eltario.dfnapp.fragment.AppCenterFragment;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 二手车评估：预约申请（输入检查、已有待确认预约时被拒），评估记录列表与取消预约。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UsedCarAssessmentTest {

	/** 登录后从应用中心打开二手车评估，填好里程和期望价格。 */
	private static UsedCarAssessmentActivity openForm() {
		// Logging in here makes each opened form belong to the member, even after an earlier test
		// or form.
		AppFlow.loginAsMember();
		UsedCarAssessmentActivity form = (UsedCarAssessmentActivity) CarCareFlow.click(
				CarCareFlow.mainTab(AppCenterFragment.class), R.id.usedcarassessment);
		((EditText) form.findViewById(R.id.mileage)).setText("23560");
		((EditText) form.findViewById(R.id.expectprice)).setText("12");
		// The form is returned already valid, so each test only breaks the field it checks.
		return form;
	}

	/** 点提交，等提示出现，返回提示。 */
	private static String submit(Activity form) {
		// Resetting makes the wait end on this submit's toast, not an earlier one.
		ShadowToast.reset();
		form.findViewById(R.id.save_btn).performClick();
		AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aRequestIsListedAsUnconfirmedAndCanBeCancelled() {
		UsedCarAssessmentActivity form = openForm();
		// 登录客户的信息和会员经销商已填好
		assertTrue(AppFlow.texts(form).containsAll(Arrays.asList("王建国", "13971000001",
				"LGPO53X74JN807448", "武汉东风日产汉口专营店")));
		((EditText) form.findViewById(R.id.mileage)).setText("");
		// An empty mileage is refused before anything is sent.
		assertEquals("请输入行驶里程", submit(form));

		((EditText) form.findViewById(R.id.mileage)).setText("23560");
		assertEquals("申请预约成功", submit(form));
		// A successful request opens the records list.
		Activity list = AppFlow.follow(form);
		assertTrue(list instanceof UsedCarAssessmentInfoActivity);
		assertTrue(CarCareFlow.shows(list, "待确认"));
		assertTrue(AppFlow.texts(list).containsAll(Arrays.asList("23560", "12")));

		// Cancels the request in the row still marked unconfirmed.
		CarCareFlow.inRow(list, "待确认", R.id.btn_cancle_booking).performClick();
		assertTrue(CarCareFlow.shows(list, "已取消"));
		// The cancelled request shows no unconfirmed status afterwards.
		assertFalse(AppFlow.texts(list).contains("待确认"));
	}

	@Test
	public void bAPastTimeAndASecondPendingRequestAreRefused() {
		UsedCarAssessmentActivity form = openForm();
		form.findViewById(R.id.bookingdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Calendar months are zero-based, the same as the date picker expects, so the picked date
		// is exactly yesterday.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		// Pressing the positive button applies the picked date to the form.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.waitFor(() -> true);
		assertEquals("预约时间不能早于今天", submit(form));

		// A fresh form succeeds because test a cancelled its request.
		assertEquals("申请预约成功", submit(openForm()));
		// This one is refused because the request just made is still unconfirmed.
		assertEquals("申请预约失败：该车辆已有待确认的评估预约", submit(openForm()));
	}
}
