/*
 * Tests the message-pull path against a RouterStandIn whose address setUp writes into AppConfig
 * before any request is made. login() signs a customer in and returns the service intent recorded
 * at login; the tests pass that intent to a ServiceController, because Robolectric only records
 * started services. pull() fires the scheduled alarm and waits until results() counts one more
 * PULL_MSG broadcast; shown() then reads the notifications that broadcast produced. Moving the
 * main looper clock past 30 minutes expires the session, so each test relies on the order login,
 * idle, then pull or open.
 */
package com.eltario.dfnapp.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.AccountInfoActivity;
import com.eltario.dfnapp.activity.NewestActionInfoActivity;
import com.eltario.dfnapp.activity.NotifycationCenterActivity;
import com.eltario.dfnapp.model.SystemSettings;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.service.DfnappGCMService;
import com.eltario.dfnapp.util.AppConfig;
import com.eltario.router.RouterStandIn;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * 消息拉取服务：定时拉取、通知栏提示，以及会话过期后的重新登录。
 * 本类自带一个路由替身并让它用 Robolectric 的时钟（instrumentedPackages），
 * 这样"30分钟没有请求"只需拨快时钟。
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.eltario.router")
public class MessagePullTest {

	private final DfnApplication app = DfnApplication.getApp();
	private RouterStandIn standIn;
	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		// Port 0 is passed at construction, and getPort() is read below only after start(), so
		// start must come first.
		standIn = new RouterStandIn(0);
		standIn.start();
		// DfnApplication.onCreate 写路由地址的方式
		Properties properties = new Properties();
		properties.setProperty("ROUTER_IP", "127.0.0.1");
		properties.setProperty("ROUTER_PORT", String.valueOf(standIn.getPort()));
		AppConfig.getInstance(app).setProperties(properties);
		SystemSettings.getInstance(app).markGuidPageShown();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		// Stops the router after each test so the next setUp can start a new one.
		standIn.stop();
	}

	/** 登录；返回登录时启动消息拉取服务的意图 */
	private Intent login(String vinSuffix, String engineNo) {
		AppFlow.login(vinSuffix, engineNo);
		// The VIN suffix check matters on a second login: isLoggedIn is already true from the
		// first customer, so only the changed VIN shows that the new session has landed.
		assertTrue(AppFlow.waitFor(() -> app.isLoggedIn() && UserInfoStore.getInstance(app).getVin().endsWith(vinSuffix)));
		// Robolectric records startService calls instead of running them, so this pops the intent
		// sent at login and the caller starts the service itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DfnappGCMService.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/** 定时器到点一次：MessageReceiver 拉取，DfnappBroadcastReceiver 处理结果 */
	private void pull() {
		// Checks that the repeating pull alarm runs every 480000 ms (8 minutes) before firing it.
		assertEquals(480000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
		// getBroadcastIntents keeps every broadcast since the test began, so progress is measured
		// against this earlier count rather than against zero.
		int before = results();
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		// 接收器等1秒后在后台请求，结果以广播送回
		assertTrue(AppFlow.waitFor(() -> results() > before));
		// Runs the main-looper work queued by the result broadcast, so its handling is finished
		// before callers read the notifications.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int results() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.lorrirex.app.action.dfnapp.PULL_MSG".equals(intent.getAction())) count++;
		}
		return count;
	}

	private List<Notification> shown() {
		return shadowOf(notifications).getAllNotifications();
	}

	@Test
	public void messagesArriveAfterTheExpiredSessionIsRenewed() {
		// 像系统那样按登录时的意图启动消息拉取服务
		ServiceController<DfnappGCMService> service = Robolectric.buildService(DfnappGCMService.class,
				login("100001", "MR20123456")).create().startCommand(0, 1);
		// 设备休眠，31分钟没有请求：会话过期，这次拉取失败并引起重新登录
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		pull();
		// The first pull after expiry only renews the session, so no notification appears yet.
		assertTrue(shown().isEmpty());

		pull();
		assertEquals(1, shown().size());
		Notification notification = shown().get(0);
		// Both unread messages are folded into one notification whose ticker carries the count.
		assertEquals("您有2条未读消息", notification.tickerText.toString());
		// 第一条是活动消息：点击打开最新活动
		assertEquals(NewestActionInfoActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// 取过的消息不再提示
		notifications.cancelAll();
		// With the shade cleared, another pull posts nothing, so messages already fetched are not
		// announced again.
		pull();
		assertTrue(shown().isEmpty());

		// 另一位客户登录：运行中的服务收到新的用户；只有一条通知时显示其内容，打开通知中心
		service.withIntent(login("200002", "HR16654321")).startCommand(0, 2);
		// startId 2 delivers the second customer's login intent to the service that is already
		// running, and this pull then works for the new user.
		pull();
		assertEquals(1, shown().size());
		notification = shown().get(0);
		assertEquals("您的会员申请已受理，请留意短信通知", notification.tickerText.toString());
		assertEquals(NotifycationCenterActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void anExpiredUserCacheIsRenewedBeforeTheAccountLoads() {
		// Logs in without starting the pull service, then lets 31 minutes pass so the cached
		// session has expired before the account page asks for data.
		login("100001", "MR20123456");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		// 个人中心"我的账户"打开的页面，按会话请求 2001/20010012
		AccountInfoActivity account = AppFlow.open(AccountInfoActivity.class, new Intent(app, AccountInfoActivity.class));
		// The full VIN ending in the logged-in suffix only appears after the account request
		// succeeds, which first needs the session to be renewed.
		assertTrue(AppFlow.waitFor(() -> "LGBH52E02DY100001".equals(((TextView) account.findViewById(R.id.vin)).getText().toString())));
		assertEquals("王建国", ((TextView) account.findViewById(R.id.customer_name)).getText().toString());
	}
}
