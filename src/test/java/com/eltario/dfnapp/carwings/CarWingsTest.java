/*
 * Exercises the CarWingsActivity hub and its pages through Robolectric in name order, because
 * state kept in singletons carries from one test to the next. Test a logs in as a member and goes
 * from car position to setting a position password, then checks passwords until the map shows the
 * car. Test b runs on the session left by test a: it reads the unread-count badge, opens the
 * security messages, forces a pull-up load that finds nothing older, and reopens the hub to see
 * the count at zero. Test c logs in as another customer and checks that each of the three entries
 * is refused with a toast. openHubFromAppCenter is the shared way in.
 */
package com.eltario.dfnapp.carwings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.carwings.CarSecurityActivity;
import com.eltario.dfnapp.activity.carwings.CarWingsActivity;
import com.eltario.dfnapp.activity.carwings.carposition.CarPositionInputPasswordActivity;
import com.eltario.dfnapp.activity.carwings.carposition.CarPositionMapActivity;
import com.eltario.dfnapp.activity.carwings.carposition.CarPositionSetPasswordActivity;
import com.eltario.dfnapp.model.SystemSettings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * CarWings：从应用中心进入，车辆位置（查车密码的设置与核对、地图），车辆防盗消息，非 CarWings 用户被拒。
 * 单例跨测试保留状态，按名称顺序运行。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CarWingsTest {

	/** 登录后由启动页进入主页，在应用中心点 CARWINGS */
	static CarWingsActivity openHubFromAppCenter() {
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
		Activity main = AppFlow.start();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Waits until the tab chosen above has inflated the carwings button.
		AppFlow.waitFor(() -> main.findViewById(R.id.carwings) != null);
		// Drops intents recorded by earlier starts, so follow sees only the hub.
		drainStarted(main);
		main.findViewById(R.id.carwings).performClick();
		CarWingsActivity hub = (CarWingsActivity) AppFlow.follow(main);
		// Clears any toast shown while the hub opened, so each test reads only its own.
		ShadowToast.reset();
		return hub;
	}

	/**
	 * Pops every started intent recorded on the activity's shadow until none remain.
	 */
	static void drainStarted(Activity activity) {
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}

	/** 车辆防盗按钮上的未读数角标（未读数取回之后才有） */
	private static TextView badge(Activity hub) {
		// The badge is added as the last child of the button's parent, so a last child of any
		// other type means the count has not arrived, and null is returned.
		ViewGroup box = (ViewGroup) hub.findViewById(R.id.cardefend).getParent();
		View last = box.getChildAt(box.getChildCount() - 1);
		return last instanceof BadgeView ? (TextView) last : null;
	}

	private static String waitForToast() {
		AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String toast = ShadowToast.getTextOfLatestToast();
		// Resets after reading, so the next wait cannot be ended by this same toast.
		ShadowToast.reset();
		return toast;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aCarPositionAsksToSetAPasswordFirstThenShowsTheCarOnTheMap() {
		AppFlow.loginAsMember();
		CarWingsActivity hub = openHubFromAppCenter();
		hub.findViewById(R.id.carlockposition).performClick();
		CarPositionInputPasswordActivity input = (CarPositionInputPasswordActivity) AppFlow.follow(hub);

		// 还没有查车密码：转到设置密码
		type(input, R.id.pwd, "2468");
		// Entering a password before one is set gives a toast and forwards the user to the
		// set-password page.
		input.findViewById(R.id.send_btn).performClick();
		assertEquals("您还没有设置查车密码，请先设置", waitForToast());
		CarPositionSetPasswordActivity set = (CarPositionSetPasswordActivity) AppFlow.follow(input);

		// 两次密码不一致、发动机号不符时不提交
		type(set, R.id.engineno, "3456");
		type(set, R.id.pwd, "2468");
		type(set, R.id.repwd, "2469");
		set.findViewById(R.id.send_btn).performClick();
		// The mismatch toast is checked without waiting, because it is already shown right after
		// the click.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(set, R.id.engineno, "9999");
		type(set, R.id.repwd, "2468");
		// The passwords now match and only the engine number is wrong, so only the engine check
		// can fail.
		set.findViewById(R.id.send_btn).performClick();
		assertEquals("发动机号不正确", waitForToast());
		type(set, R.id.engineno, "3456");
		set.findViewById(R.id.send_btn).performClick();
		assertEquals("密码设置成功", waitForToast());
		// The set page finishes itself on success, which leaves the password input page on top.
		assertTrue(set.isFinishing());

		// 错误的密码被拒并清空，正确的打开地图
		type(input, R.id.pwd, "1357");
		input.findViewById(R.id.send_btn).performClick();
		assertEquals("密码错误，请重新输入", waitForToast());
		// A wrong password empties the field and starts nothing.
		assertEquals("", ((EditText) input.findViewById(R.id.pwd)).getText().toString());
		assertNull(shadowOf(input).peekNextStartedActivity());
		type(input, R.id.pwd, "2468");
		input.findViewById(R.id.send_btn).performClick();
		// The map opens only after the check returns, so the test waits for the start before
		// following it.
		AppFlow.waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
		CarPositionMapActivity map = (CarPositionMapActivity) AppFlow.follow(input);
		assertEquals("定位成功！", waitForToast());
		// 最近一次上报的位置，标记上显示信息窗
		AppFlow.waitFor(() -> AppFlow.texts(map).contains("我的车辆"));
		// The marker's info window texts count among the map activity's visible texts.
		List<String> texts = AppFlow.texts(map);
		assertTrue(texts.toString(), texts.contains("鄂A12345") && texts.contains("2014-06-21 08:15:36")
				&& texts.contains("我的车辆"));
	}

	@Test
	public void bSecurityAlertsListNewestFirstAreThenReadAndPullingUpFindsNoOlderOnes() throws Exception {
		CarWingsActivity hub = openHubFromAppCenter();
		// 车辆防盗按钮上的未读数
		assertTrue(AppFlow.waitFor(() -> badge(hub) != null));
		assertEquals("2", badge(hub).getText().toString());
		hub.findViewById(R.id.cardefend).performClick();
		CarSecurityActivity security = (CarSecurityActivity) AppFlow.follow(hub);
		AppFlow.waitFor(() -> AppFlow.texts(security).contains("车门未锁"));
		List<String> texts = AppFlow.texts(security);
		// Newest first: the three alert texts are ordered by their positions in the on-screen text
		// list.
		assertTrue(texts.toString(), texts.indexOf("防盗报警器触发") < texts.indexOf("车辆异常移动")
				&& texts.indexOf("车辆异常移动") < texts.indexOf("车门未锁"));

		// 上拉：取比最后一条更早的消息，没有了
		PullToRefreshListView list = (PullToRefreshListView) security.findViewById(R.id.prl_car_security_msg);
		// The library keeps the listener in a private field, so reflection reads it and the
		// pull-up callback is called without a gesture.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) listener.get(list)).onPullUpToRefresh(list);
		ListView listView = list.getRefreshableView();
		// The footer count is taken before the load, so the wait can detect the footer added when
		// nothing older is found.
		int footers = listView.getFooterViewsCount();
		assertTrue(AppFlow.waitFor(() -> listView.getFooterViewsCount() > footers));
		// The last adapter position is the footer, which is read through the adapter like any row.
		View footer = listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
		TextView more = (TextView) footer.findViewById(R.id.listview_foot_more);
		assertEquals("已加载全部数据", more.getText().toString());
		assertTrue(AppFlow.texts(security).contains("车门未锁"));

		// 看过之后再进入 CarWings，没有未读的了
		CarWingsActivity again = AppFlow.open(CarWingsActivity.class, new Intent(hub, CarWingsActivity.class));
		assertTrue(AppFlow.waitFor(() -> badge(again) != null));
		assertEquals("0", badge(again).getText().toString());
		// No text equal to 2 remains anywhere on the hub.
		assertFalse(AppFlow.texts(again).contains("2"));
	}

	@Test
	public void cACustomerWithoutCarwingsIsRefusedThePositionAlertsAndGreenDrive() {
		AppFlow.login("200002", "HR16654321");
		DfnApplication app = DfnApplication.getApp();
		// Waits until the stored vehicle number matches the new login, so the hub opens with this
		// customer's data.
		assertTrue(AppFlow.waitFor(() -> "LGBF1AE05EY200002".equals(com.eltario.dfnapp.model.UserInfoStore.getInstance(app).getVin())));
		CarWingsActivity hub = openHubFromAppCenter();
		// Each of the three buttons gives the same refusal toast and starts nothing, and toasts
		// are reset between buttons so each check reads its own.
		for (int button : new int[] { R.id.carlockposition, R.id.cardefend, R.id.greendrive }) {
			hub.findViewById(button).performClick();
			assertEquals("您还不是CARWINGS用户", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(hub).peekNextStartedActivity());
			ShadowToast.reset();
		}
	}
}
