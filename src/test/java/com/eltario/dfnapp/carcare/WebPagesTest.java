/*
 * Drives the app-center web entries through Robolectric and checks that each one opens the right
 * page activity with the expected title and address. Entries that raise the mobile-network prompt
 * are answered with answer(), which checks the latest dialog, clicks one of its buttons and
 * follows the screen to whatever activity that button starts. assertProgressAndLinks then calls
 * the page's chrome client and view client directly, checking the progress bar and that a link
 * loads in the same WebView. The HTML case builds the intent by hand and checks that the markup is
 * loaded as data.
 */
package com.eltario.dfnapp.carcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.BrandNewsActivity;
import com.eltario.dfnapp.activity.CarWikiActivity;
import com.eltario.dfnapp.activity.WebViewActivity;
import com.eltario.dfnapp.fragment.AppCenterFragment;
import com.eltario.dfnapp.util.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * 网页：汽车百科、品牌资讯、感恩回馈及其它 WebViewActivity 页面；不在 WiFi 时先询问是否继续浏览。
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * Resolves strings through the application object, so expected titles and URLs come from the
	 * same resources the app uses instead of being copied into the test.
	 */
	private static String string(int id) {
		return DfnApplication.getApp().getString(id);
	}

	private static ShadowWebView web(Activity page) {
		// Every page checked here hosts its WebView under R.id.wv.
		return shadowOf((WebView) page.findViewById(R.id.wv));
	}

	/** 网页加载进度显示在进度条上；页面中的链接在同一个 WebView 中打开。 */
	private static void assertProgressAndLinks(Activity page) {
		WebView view = (WebView) page.findViewById(R.id.wv);
		// Calls the chrome client as a real load would, using 60 so the progress bar's value can
		// be compared exactly.
		web(page).getWebChromeClient().onProgressChanged(view, 60);
		assertEquals(60, ((ProgressBar) page.findViewById(R.id.myprogressbar)).getProgress());
		String link = "http://www.nissan-brand.example/cars/teana";
		// The return value is not checked here; what matters is that the client loaded the link
		// itself, which makes it the shadow's last loaded URL.
		web(page).getWebViewClient().shouldOverrideUrlLoading(view, link);
		assertEquals(link, web(page).getLastLoadedUrl());
	}

	/** 不在 WiFi 时的询问对话框：button 1 取消浏览，2 继续浏览。 */
	private static Activity answer(Activity screen, int button) {
		// Takes the most recent dialog, so this must be called right after the click that raised
		// the prompt.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.notwifinetword_msg),
				((TextView) dialog.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		dialog.findViewById(button).performClick();
		// Returns whatever AppFlow.follow gives for screen, which the brand-news test expects to
		// be null after button 1 cancels.
		return AppFlow.follow(screen);
	}

	@Test
	public void carWikiLoadsItsPageWithProgress() {
		Activity wiki = CarCareFlow.click(CarCareFlow.mainTab(AppCenterFragment.class), R.id.carwiki);
		assertTrue(wiki instanceof CarWikiActivity);
		assertTrue(AppFlow.texts(wiki).contains("汽车百科"));
		assertEquals(string(R.string.carwiki_url), web(wiki).getLastLoadedUrl());
		assertProgressAndLinks(wiki);
	}

	@Test
	public void brandNewsOnAMobileNetworkOpensOnlyWhenTheUserGoesOn() {
		Activity screen = CarCareFlow.mainTab(AppCenterFragment.class);
		// On a mobile network the click only shows the prompt, so no activity has started yet.
		assertNull(CarCareFlow.click(screen, R.id.brandnews));
		assertNull(answer(screen, R.id.dialog_generic_btn_button1));

		// A second click raises the prompt again, so cancelling did not store the choice.
		assertNull(CarCareFlow.click(screen, R.id.brandnews));
		Activity news = answer(screen, R.id.dialog_generic_btn_button2);
		assertTrue(news instanceof BrandNewsActivity);
		assertTrue(AppFlow.texts(news).contains("品牌资讯"));
		assertEquals(string(R.string.brandnews_url), web(news).getLastLoadedUrl());
		assertProgressAndLinks(news);
	}

	@Test
	public void thanksgivingOpensTheWebViewPageOfItsAddress() {
		Activity screen = CarCareFlow.mainTab(AppCenterFragment.class);
		assertNull(CarCareFlow.click(screen, R.id.thanksgiving));
		Activity page = answer(screen, R.id.dialog_generic_btn_button2);
		assertTrue(page instanceof WebViewActivity);
		assertTrue(AppFlow.texts(page).contains("感恩回馈"));
		assertEquals(string(R.string.thanksgiving_url), web(page).getLastLoadedUrl());
		assertProgressAndLinks(page);
	}

	@Test
	public void htmlContentIsShownAsItIsAndItsLinksAreLeftToTheWebView() {
		// 活动详情（租车活动列表）：内容类型 2 是 HTML
		Activity screen = CarCareFlow.mainTab(AppCenterFragment.class);
		// The extras carry a title resource id, a content type and the body text.
		Intent intent = new Intent();
		intent.putExtra("intentextra_nametag", R.string.car_activity_item_title);
		intent.putExtra("intentextra_nametag2", 2);
		intent.putExtra("intentextra_msg", "<p>端午租车八折</p>");
		Navigator.openWebView(DfnApplication.getApp(), screen, intent);
		Activity page = answer(screen, R.id.dialog_generic_btn_button2);
		assertTrue(AppFlow.texts(page).contains("活动详情"));
		// The HTML is handed to loadDataWithBaseURL unchanged, not loaded as a URL.
		assertEquals("<p>端午租车八折</p>", web(page).getLastLoadDataWithBaseURL().data);
		WebView view = (WebView) page.findViewById(R.id.wv);
		// false means the view client does not intercept the link, so the WebView follows it
		// itself.
		assertFalse(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.carrental-promo.example/"));
	}
}
