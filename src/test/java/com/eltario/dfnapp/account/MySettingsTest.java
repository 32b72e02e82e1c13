package com.eltario.dfnapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.MainTabFragmentActivity;
import com.eltario.dfnapp.model.SystemSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的设置：意见反馈、清除缓存、关于我们中的检查更新、退出登录。
 */
@RunWith(RobolectricTestRunner.class)
public class MySettingsTest {

	private Activity settings;

	@Before
	public void openSettings() {
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
		AppFlow.loginAsMember();
		// Each test logs in again and opens its own settings page.
		settings = Screens.open(Screens.personalCenter("王建国"), R.id.mysetting);
	}

	@Test
	public void feedbackNeedsADescriptionThenIsSubmitted() {
		Activity feedback = Screens.open(settings, R.id.rl_feedback);
		feedback.findViewById(R.id.save_btn).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((Spinner) feedback.findViewById(R.id.sp_feedback_type)).setSelection(2);
		((EditText) feedback.findViewById(R.id.et_feedback_desc)).setText("违章查询偶尔没有结果");
		feedback.findViewById(R.id.save_btn).performClick();
		assertTrue(AppFlow.waitFor(feedback::isFinishing));
		assertEquals("反馈提交成功，谢谢您的意见", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheEmptiesTheCacheDirectory() throws Exception {
		File cached = new File(settings.getCacheDir(), "webview/page.html");
		cached.getParentFile().mkdirs();
		// 2048 bytes are shown as 2048 / 1024 = "2.00KB".
		Files.write(cached.toPath(), new byte[2048]);
		// The page from @Before was created before the file existed, so a new one is opened to
		// read the size.
		Activity fresh = Screens.open(Screens.personalCenter("王建国"), R.id.mysetting);
		TextView size = (TextView) fresh.findViewById(R.id.tv_cache_size);
		assertEquals("2.00KB", size.getText().toString());

		fresh.findViewById(R.id.rl_clear_cache).performClick();
		// This is checked without waiting, so clearing must finish inside the click.
		assertEquals("0B", size.getText().toString());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
	}

	@Test
	public void aboutUsChecksForTheNewerVersion() {
		Activity about = Screens.open(settings, R.id.rl_about_us);
		assertTrue(AppFlow.texts(about).contains("当前版本:1.0"));
		about.findViewById(R.id.btnVersionUpdate).performClick();
		assertTrue(AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("立即更新")));
		assertTrue(dialogTexts(), dialogTexts().contains("版本：1.1"));
	}

	@Test
	public void logoutAfterConfirmingClearsTheSession() {
		settings.findViewById(R.id.rl_login_out).performClick();
		// The confirmation dialog is the latest one; its "是" button is clicked by its text.
		Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
		assertFalse(DfnApplication.getApp().isLoggedIn());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainTabFragmentActivity.class.getName(), next.getComponent().getClassName());
		// The default -1 tells a missing extra apart from the expected 0.
		assertEquals(0, next.getIntExtra("intentextra_nametag", -1));
	}

	/**
	 * A dialog must have been shown, or this throws NullPointerException.
	 */
	private static String dialogTexts() {
		StringBuilder texts = new StringBuilder();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(android.view.View view, StringBuilder texts) {
		// Unlike AppFlow.texts, this keeps hidden and empty texts and joins them with newlines.
		// Callers check substrings.
		if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
