/*
 * Drives the app under Robolectric as a user would. open builds a fully set-up activity, and
 * follow turns the last intent an activity started into the next activity. waitFor alternates
 * draining the main looper with real sleeps, so results posted from background threads get
 * handled. start, login and loginAsMember chain these into the app's launch and login steps, and
 * texts reads what a screen shows.
 */
package com.eltario.dfnapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eltario.dfnapp.activity.CustomerVerifyActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 按应用自身的流程走屏幕：启动页、下一个被打开的页面，以及等待后台任务。
 */
public final class AppFlow {

	private AppFlow() {
	}

	/** 打开一个页面，返回它。 */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so the returned activity is
		// resumed and laid out.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 跟随 from 页面打开的下一个页面；没有时返回 null。 */
	public static Activity follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so a second follow on the same
		// activity returns null unless another activity was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) return null;
		try {
			// The intent must name a component, or this line throws NullPointerException; the same
			// intent is reused so its extras reach the new activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return open(type, next);
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** 从启动页开始，过了开场动画之后打开的页面。 */
	public static Activity start() {
		Activity splash = open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		// Advances the main looper's clock by three seconds, so the splash screen's pending start
		// of the next screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return follow(splash);
	}

	/** 在客户验证页输入车辆识别代号后6位和发动机号，点登录；返回该页面。 */
	public static CustomerVerifyActivity login(String vinSuffix, String engineNo) {
		CustomerVerifyActivity verify = open(CustomerVerifyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerVerifyActivity.class));
		((EditText) verify.findViewById(R.id.carid)).setText(vinSuffix);
		((EditText) verify.findViewById(R.id.engineid)).setText(engineNo);
		verify.findViewById(R.id.login_btn).performClick();
		return verify;
	}

	/** 以路由替身里的会员客户登录，等到登录完成（含随后的车辆信息下载）。 */
	public static void loginAsMember() {
		login("100001", "MR20123456");
		DfnApplication app = DfnApplication.getApp();
		if (!waitFor(() -> app.isLoggedIn() && app.getUserCarInfo() != null)) {
			throw new IllegalStateException("登录未完成");
		}
	}

	/** 处理主线程消息，直到条件成立（后台任务在真实线程上运行）。 */
	public static boolean waitFor(BooleanSupplier condition) {
		// At most 200 rounds with 50 ms sleeps, about 10 seconds of real time; false means the
		// condition never held or the thread was interrupted.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				// Restores the interrupt flag so the caller can still see it.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** 等设备的第一次定位：定位替身在请求后1秒给出。 */
	public static void waitForFirstFix() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** 页面上看得见的文字。 */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are dropped and the rest are trimmed, so callers must compare against
			// trimmed strings.
			if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}
}
