/*
 * Runs one logout through the UI and checks what it tears down. The customer is logged in, the
 * pull service is started by hand from the recorded intent so its alarm exists, and a
 * violation_log entry is planted. Logout is reached through the personal center, the settings
 * screen and a confirm dialog. Afterwards the session flag, that preference, the alarm and
 * ServiceConfig must all be cleared, and a fresh start must land on the guide page, whose customer
 * button leads to verification.
 */
package com.eltario.dfnapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.CustomerVerifyActivityCase2;
import com.eltario.dfnapp.activity.GuideActivity;
import com.eltario.dfnapp.activity.MainTabFragmentActivity;
import com.eltario.dfnapp.activity.MySettingsActivity;
import com.eltario.dfnapp.model.SystemSettings;
import com.eltario.dfnapp.service.DfnappGCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 退出登录：个人中心 → 系统设置 → 退出登录，消息拉取服务停止，会话清除，重新启动后未登录。
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	private final DfnApplication app = DfnApplication.getApp();

	@Test
	public void logoutEndsTheSessionAndStopsMessagePulling() {
		// Marks the guide as seen so AppFlow.start reaches the main tabs as a customer.
		SystemSettings.getInstance(app).markGuidPageShown();
		AppFlow.login("100001", "MR20123456");
		assertTrue(AppFlow.waitFor(() -> app.isLoggedIn()));
		// 系统按登录时的意图启动消息拉取服务
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DfnappGCMService.class.getName(), started.getComponent().getClassName());
		ServiceController<DfnappGCMService> gcm = Robolectric.buildService(DfnappGCMService.class, started).create()
				.startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Exactly one alarm, the pull timer, exists before logout, so the empty list checked later
		// shows that logout removed it.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// Planted so the check after logout can show that this preference is wiped; commit()
		// writes synchronously before the UI runs.
		app.getSharedPreferences("violation_log", 0).edit().putString("city", "[武汉]").commit();

		MainTabFragmentActivity main = (MainTabFragmentActivity) AppFlow.start();
		AppFlow.waitFor(() -> main.findViewById(R.id.control_layout) != null);
		main.findViewById(R.id.control_layout).performClick();
		AppFlow.waitFor(() -> main.findViewById(R.id.mysetting) != null);
		// Drops the starts recorded so far so that AppFlow.follow(main) picks up the screen opened
		// by the mysetting click.
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(R.id.mysetting).performClick();
		MySettingsActivity settings = (MySettingsActivity) AppFlow.follow(main);

		settings.findViewById(R.id.rl_login_out).performClick();
		assertEquals("确定要退出当前账号吗？", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		// Reset so the toast checked below can only come from the confirm click.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isLoggedIn());
		assertFalse(app.getSharedPreferences("violation_log", 0).contains("city"));

		// 服务被停止：定时拉取取消，服务配置清空（新进程读不到用户）
		assertEquals(DfnappGCMService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Robolectric records the stop but does not destroy a service built through a
		// ServiceController, so destroy() runs the teardown the system would run before the alarm
		// and ServiceConfig are checked.
		gcm.destroy();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertTrue(app.getSharedPreferences("ServiceConfig", 0).getAll().isEmpty());

		// 回到访客主页
		MainTabFragmentActivity visitor = (MainTabFragmentActivity) AppFlow.follow(settings);
		assertTrue(AppFlow.waitFor(() -> visitor.findViewById(R.id.right_arc_menu) != null));

		// 重新启动：向导页，"我是车主"转到客户验证
		GuideActivity guide = (GuideActivity) AppFlow.start();
		guide.findViewById(R.id.iscustomer_btn).performClick();
		assertEquals(CustomerVerifyActivityCase2.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
