/*
 * Exercises the single-field customer verification screen. One test logs in by phone number. The
 * other enters an unknown plate and is refused, then enters a known plate and reaches a second
 * page that accepts only the matching phone or name.
 */
package com.eltario.dfnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eltario.dfnapp.activity.CustomerVerifyActivityCase2;
import com.eltario.dfnapp.activity.CustomerVerifyActivityCase2_Page2;
import com.eltario.dfnapp.activity.MainTabFragmentActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 客户验证的第二种方式（Navigator.openCustomerVerify 打开的页面）：手机号登录；车牌号登录后再核对手机号或姓名。
 * 应用的单例在方法之间保留登录状态，所以按名称顺序运行。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginCase2Test {

	@Test
	public void bAPhoneNumberLogsInAndOpensTheMainTabs() {
		CustomerVerifyActivityCase2 verify = login("13800000002");
		// peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity below
		// can still read it.
		assertTrue(AppFlow.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null));
		assertEquals(MainTabFragmentActivity.class.getName(),
				shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sorted before bA, so it runs before any login in this class has succeeded.
	 */
	@Test
	public void aAPlateIsCheckedAgainstThePhoneOrNameOnTheSecondPage() {
		CustomerVerifyActivityCase2 unknown = login("粤B00000");
		// The refusal shows only as a toast after the background lookup, so the test waits for
		// that exact text rather than for a started activity.
		assertTrue(AppFlow.waitFor(() -> "请输入正确的车牌号码！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(DfnApplication.getApp().isLoggedIn());
		assertEquals(null, shadowOf(unknown).getNextStartedActivity());

		CustomerVerifyActivityCase2 verify = login("粤A88888");
		assertTrue(AppFlow.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null));
		Activity page2 = AppFlow.follow(verify);
		assertTrue(page2 instanceof CustomerVerifyActivityCase2_Page2);

		((EditText) page2.findViewById(R.id.loginbox2)).setText("13900000000");
		page2.findViewById(R.id.login_btn).performClick();
		// No waitFor here: the toast and the absence of a started activity are checked right after
		// the click.
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(page2).getNextStartedActivity());

		((EditText) page2.findViewById(R.id.loginbox2)).setText("李晓梅");
		page2.findViewById(R.id.login_btn).performClick();
		assertEquals(MainTabFragmentActivity.class.getName(),
				shadowOf(page2).getNextStartedActivity().getComponent().getClassName());
	}

	private static CustomerVerifyActivityCase2 login(String input) {
		// Clears earlier toasts so getTextOfLatestToast reflects only this attempt.
		ShadowToast.reset();
		CustomerVerifyActivityCase2 verify = AppFlow.open(CustomerVerifyActivityCase2.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerVerifyActivityCase2.class));
		((EditText) verify.findViewById(R.id.loginbox)).setText(input);
		verify.findViewById(R.id.login_btn).performClick();
		return verify;
	}
}
