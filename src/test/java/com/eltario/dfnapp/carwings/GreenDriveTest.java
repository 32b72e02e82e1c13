/*
 * Runs the green-driving screens under Robolectric. Each test reaches them from the CarWings hub,
 * or opens the pioneer screen directly, then clicks buttons, follows the activity that gets
 * started and checks the visible texts, the toasts, or the chart URL handed to a WebView. Chart
 * data is read by replaying the WebView's page-finished callback and parsing the javascript: URL
 * that callback loads. Two tests cut the network by clearing the active network info: one after
 * the summary was fetched online in the same test, and one before anything was fetched. Expected
 * dates are computed from the current day by a helper.
 */
package com.eltario.dfnapp.carwings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.EmissionReductionShareActivity;
import com.eltario.dfnapp.activity.EnergySavingShareActivity;
import com.eltario.dfnapp.activity.EnvironmentalPioneerActivity;
import com.eltario.dfnapp.activity.carwings.CarWingsActivity;
import com.eltario.dfnapp.activity.carwings.greendrive.GreenDriveActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * 环保驾驶：概况、某天的油耗饼图与建议、行程明细、一个月的趋势；离线时用已取得的数据；环保先锋的计算与分享。
 * 替身中会员的行程在 9 天前、4 天前和昨天。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GreenDriveTest {

	/**
	 * Logs in only when no session exists, so calls made later in the same run reuse the member
	 * session. Waiting for the rank text 28 ensures the summary has arrived before callers read
	 * any texts.
	 */
	private static GreenDriveActivity openGreenDrive() {
		if (!DfnApplication.getApp().isLoggedIn()) {
			AppFlow.loginAsMember();
		}
		CarWingsActivity hub = CarWingsTest.openHubFromAppCenter();
		hub.findViewById(R.id.greendrive).performClick();
		GreenDriveActivity green = (GreenDriveActivity) AppFlow.follow(hub);
		AppFlow.waitFor(() -> AppFlow.texts(green).contains("28"));
		return green;
	}

	/** 页面加载完成后 WebViewClient 交给页面脚本的调用 */
	private static String chartCall(Activity activity) {
		WebView webView = (WebView) activity.findViewById(R.id.wv);
		ShadowWebView shadow = shadowOf(webView);
		assertTrue(AppFlow.waitFor(() -> shadow.getWebViewClient() != null));// 图表的数据与页面上的文字分两个任务到达
		// The shadow WebView does not run page loads itself, so the page-finished callback is
		// invoked here by hand. The client answers by loading a javascript: URL, and that URL is
		// the last loaded URL returned below.
		shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
		return shadow.getLastLoadedUrl();
	}

	private static String day(int daysAgo, String pattern) {
		// Moves today back by daysAgo days and formats the result with the default locale. For
		// example, day(1, "MM/dd") gives yesterday's month and day, and day(0, ...) gives today.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	@Test
	public void aTheRecentDayItsFuelPieTripsAndTheMonthTrend() {
		// The expected summary shows a score gap of 10, which equals the highest score 86 minus
		// the latest score 76. Only the first 20 texts are compared, so labels further down the
		// screen do not affect this assertion.
		GreenDriveActivity green = openGreenDrive();
		// 排名 28，昨天两次行程共 4.01 升、平均 76 分，按天平均的最高 86 分，百公里油耗 8.61～10.23
		assertEquals("[环保驾驶排名, 28, 相当于植树(棵), 1, 最近行驶日期, " + day(1, "yyyy-MM-dd")
				+ ", 行程油耗(升), 4.01, 最近得分, 76, 得分差距, 10, 最高得分, 86, 最低得分, 76, 最低油耗(升/百公里), 8.61, "
				+ "最高油耗(升/百公里), 10.23]", AppFlow.texts(green).subList(0, 20).toString());

		green.findViewById(R.id.searchdetail_btn).performClick();
		Activity detail = AppFlow.follow(green);
		// Waits until both the litres figure and a percentage have appeared before the date and
		// the pie chart are read.
		AppFlow.waitFor(() -> AppFlow.texts(detail).contains("4.01") && AppFlow.texts(detail).toString().contains("7.0%"));
		assertTrue(AppFlow.texts(detail).contains(day(1, "yyyy/MM/dd")));
		String pie = chartCall(detail);
		// The three pie values, 0.04 + 0.24 + 3.73, add up to the 4.01 litres shown on the summary
		// for the same day.
		assertTrue(pie, pie.startsWith("javascript:load('piechart.htm?data=[{\"name\":\"暖车浪费\",\"value\":\"0.04\"},"
				+ "{\"name\":\"急加速浪费\",\"value\":\"0.24\"},{\"name\":\"正常油耗\",\"value\":\"3.73\"}]"));
		// The warm-up analysis button changes both the advice text and the chart call, so the
		// chart call is replayed after the click.
		detail.findViewById(R.id.warm_car_ana_btn).performClick();
		assertTrue(AppFlow.texts(detail).toString().contains("浪费的油耗占暖车油耗的36.4%。原地暖车时间偏长"));
		assertTrue(chartCall(detail).contains("您的暖车时间为210秒"));

		detail.findViewById(R.id.searchdrivedetail_btn).performClick();
		Activity trips = AppFlow.follow(detail);
		AppFlow.waitFor(() -> AppFlow.texts(trips).contains("2.31"));
		List<String> texts = AppFlow.texts(trips);
		// Only membership of the values is checked, so the order of the trip rows is not asserted.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("39.2", "10.23",
				day(1, "yyyy-MM-dd") + " 07:58:21", "17.9", day(1, "yyyy-MM-dd") + " 17:46:03")));

		// The trend screen is opened from the summary activity, not from the day detail or the
		// trip list.
		green.findViewById(R.id.searchtrend_btn).performClick();
		Activity trend = AppFlow.follow(green);
		AppFlow.waitFor(() -> AppFlow.texts(trend).toString().contains("5.3%"));
		// 近31天的百公里油耗，按日期对上各天的数据
		String bars = chartCall(trend);
		// Cuts out the text between "?x=" and "','1')" and then splits it on "&y=". For a URL
		// ending "?x=a,b&y=1,0','1')" this yields "a,b" as the dates and "1,0" as the values.
		String[] xy = bars.substring(bars.indexOf("?x=") + 3, bars.indexOf("','1')")).split("&y=");
		String[] dates = xy[0].split(",");
		String[] values = xy[1].split(",");
		// The 31 days end today, so index 30 - n is the day n days ago. Index 29 is yesterday, 26
		// is four days ago and 21 is nine days ago. Today, at index 30, has no trip, so its value
		// is 0.
		assertEquals(31, dates.length);
		assertEquals(day(0, "MM/dd"), dates[30]);
		assertEquals("10.23", values[29]);
		assertEquals("8.61", values[26]);
		assertEquals("9.97", values[21]);
		assertEquals("0", values[30]);
		trend.findViewById(R.id.trip_acc_fuel_cc_spand_btn).performClick();
		// The button reloads the chart with another series. Only its last two values are checked:
		// 0.58 at yesterday's index and 0 for today.
		assertTrue(chartCall(trend).endsWith(",0.58,0','1')"));
	}

	@Test
	public void bOfflineTheSummaryAndTheDayComeFromWhatWasLoadedBefore() {
		// Fetches the summary online first, so the offline open below has data from this test to
		// fall back on.
		openGreenDrive();
		CarWingsActivity hub = CarWingsTest.openHubFromAppCenter();
		ConnectivityManager connectivity = (ConnectivityManager) DfnApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees the device as offline from here on.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		hub.findViewById(R.id.greendrive).performClick();
		GreenDriveActivity green = (GreenDriveActivity) AppFlow.follow(hub);
		AppFlow.waitFor(() -> AppFlow.texts(green).contains("28"));
		assertTrue(AppFlow.texts(green).containsAll(java.util.Arrays.asList("4.01", "76", "10.23")));
	}

	@Test
	public void cEnergyAndEmissionAreSharedOnlyAfterCalculating() {
		DfnApplication app = DfnApplication.getApp();
		// The pioneer screen is opened directly, without logging in and without going through the
		// hub.
		Activity pioneer = AppFlow.open(EnvironmentalPioneerActivity.class, new Intent(app, EnvironmentalPioneerActivity.class));
		pioneer.findViewById(R.id.btn_share_now).performClick();
		assertEquals("请先计算", ShadowToast.getTextOfLatestToast());
		((EditText) pioneer.findViewById(R.id.et_mileage)).setText("100");
		pioneer.findViewById(R.id.btn_calculate_now).performClick();
		// For 100 km, the expected saving of 48.70 equals 56.00 minus 7.30, and 24.35 is half of
		// 48.70.
		assertTrue(AppFlow.texts(pioneer).containsAll(java.util.Arrays.asList("56.00", "7.30", "48.70", "24.35")));
		pioneer.findViewById(R.id.btn_share_now).performClick();
		Activity share = AppFlow.follow(pioneer);
		assertTrue(share instanceof EnergySavingShareActivity);
		assertTrue(AppFlow.texts(share).toString().contains("行驶了100公里，节省能耗费用48.70元"));

		// After switching to the emission tab, the mileage is typed again and the calculation is
		// redone before sharing. Waiting for the carbon view ensures that tab's layout is in place
		// before the fields are used.
		pioneer.findViewById(R.id.emissionreduction_title).performClick();
		AppFlow.waitFor(() -> pioneer.findViewById(R.id.tv_common_carbon_kg) != null);
		((EditText) pioneer.findViewById(R.id.et_mileage)).setText("100");
		pioneer.findViewById(R.id.btn_calculate_now).performClick();
		pioneer.findViewById(R.id.btn_share_now).performClick();
		share = AppFlow.follow(pioneer);
		assertTrue(share instanceof EmissionReductionShareActivity);
		assertTrue(AppFlow.texts(share).toString().contains("减少碳排放18.90千克，相当于种树1.03棵"));
	}

	@Test
	public void dOfflineWithNothingLoadedYetTheSummarySaysThereIsNoData() {
		// Logs in without opening green drive first, so no summary has been fetched before the
		// network is cut.
		AppFlow.loginAsMember();
		CarWingsActivity hub = CarWingsTest.openHubFromAppCenter();
		ConnectivityManager connectivity = (ConnectivityManager) DfnApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		hub.findViewById(R.id.greendrive).performClick();
		GreenDriveActivity green = (GreenDriveActivity) AppFlow.follow(hub);
		// 还没有取得过概况：提示暂无数据
		assertTrue(AppFlow.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast())));
		// The rank text must be absent, which shows that no summary was filled in from earlier
		// data.
		assertFalse(AppFlow.texts(green).contains("28"));
	}
}
