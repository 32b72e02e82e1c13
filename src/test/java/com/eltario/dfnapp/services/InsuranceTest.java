/*
 * Robolectric tests drive two enquiry flows. One is the NYAN宝 extended-warranty enquiry reached
 * from the app center, and the other is the renewal enquiry reached from My Business. Each test
 * checks the toasts, the activities started and the rows of the record list that opens after
 * submission. openNyanBao and memberMainTabs bring a test to its starting screen, and
 * submitAndList submits the form and reads back the list. Records persist between tests: test b
 * expects 2 rows and test c expects 3, so test c depends on the enquiry that test b submitted.
 */
package com.eltario.dfnapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.CustomerVerifyActivityCase2;
import com.eltario.dfnapp.activity.DlrIndexableActivity;
import com.eltario.dfnapp.activity.MainTabFragmentActivity;
import com.eltario.dfnapp.activity.nyanbao.BussinessInsureContinueActivity;
import com.eltario.dfnapp.activity.nyanbao.NyanBaoActivity;
import com.eltario.dfnapp.model.SystemSettings;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * N延保：延保询价及其记录；商业险续保询价及其记录（从“我的业务”进入）。先以访客、再以会员运行，所以按名称顺序。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InsuranceTest {

	/** 进入主界面（会员登录后，或访客），应用中心点“NYAN宝” */
	static NyanBaoActivity openNyanBao(Activity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Tab 3's content may not exist right after setCurrentTab, so the click waits until the
		// nyanbao view can be found.
		AppFlow.waitFor(() -> main.findViewById(R.id.nyanbao) != null);
		main.findViewById(R.id.nyanbao).performClick();
		// The cast assumes the click started NyanBaoActivity; follow turns that started intent
		// into the activity that is returned.
		return (NyanBaoActivity) AppFlow.follow(main);
	}

	/**
	 * Marks the guide page as shown and logs in as a member before starting, so the main tabs open
	 * directly in the member state.
	 */
	static Activity memberMainTabs() {
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
		AppFlow.loginAsMember();
		Activity main = AppFlow.start();
		// Each getNextStartedActivity call pops one queued intent, so the empty loop drains every
		// page opened during login; later assertions then see only the intents the test itself
		// triggers.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// 登录过程打开的页面
		}
		return main;
	}

	/** 提交后打开的询价记录列表，等到它列出 rows 条 */
	static List<String> submitAndList(Activity enquiry, int rows) {
		enquiry.findViewById(R.id.sub).performClick();
		assertTrue(AppFlow.waitFor(() -> shadowOf(enquiry).peekNextStartedActivity() != null));
		Activity records = AppFlow.follow(enquiry);
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.listView)).getRefreshableView();
		// The adapter of a list with header or footer views counts those views too. An adapter
		// count of 4 with one header and one footer therefore means 2 real rows.
		assertTrue(AppFlow.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows));
		// Without a measure and layout pass the ListView creates no row views, and texts would
		// miss the rows. A 4000-pixel height leaves room for every row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return AppFlow.texts(records);
	}

	@Test
	public void aVisitorIsAskedToLogInBeforeAnEnquiry() {
		// Opens the main tabs without calling loginAsMember, so this test runs as a visitor.
		Activity main = AppFlow.open(MainTabFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainTabFragmentActivity.class).putExtra("intentextra_nametag", 0));
		NyanBaoActivity nyanBao = openNyanBao(main);
		nyanBao.findViewById(R.id.nyanbao_check).performClick();
		// A visitor pressing the check button is sent to the verification activity instead of the
		// enquiry form.
		assertEquals(CustomerVerifyActivityCase2.class.getName(),
				shadowOf(nyanBao).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bAnExtendEnquiryIsListedAsWaitingForAQuoteBeforeTheQuotedOne() {
		NyanBaoActivity nyanBao = openNyanBao(memberMainTabs());
		nyanBao.findViewById(R.id.nyanbao_check).performClick();
		Activity enquiry = AppFlow.follow(nyanBao);
		List<String> form = AppFlow.texts(enquiry);
		// The form must already be filled with the logged-in member's name, phone, plate and
		// dealer. These match the login data the router serves.
		assertTrue(form.containsAll(java.util.Arrays.asList("王建国", "13971000001", "鄂A12345", "武汉东风日产汉口专营店")));

		((Spinner) enquiry.findViewById(R.id.base_info_insure_duration)).setSelection(1);
		((EditText) enquiry.findViewById(R.id.base_info_remark)).setText("周末联系");
		// Resetting makes getTextOfLatestToast report only toasts raised by this submission.
		ShadowToast.reset();
		// Expects 2 rows: the new enquiry plus one existing record that already has a quote.
		List<String> texts = submitAndList(enquiry, 2);
		assertEquals("提交延保询价成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts.contains("延保询价记录"));
		// 新的在前：待报价；原有的已报价1680元
		assertEquals("2年/5万公里", texts.get(texts.indexOf("延保期限：") + 1));
		// The newly submitted enquiry has no quote yet.
		assertEquals("待报价", texts.get(texts.indexOf("报价状态：") + 1));
		assertEquals("1680", texts.get(texts.lastIndexOf("延保报价：") + 1));
		assertEquals("已报价", texts.get(texts.lastIndexOf("报价状态：") + 1));
	}

	@Test
	public void cAnInvalidPhoneIsRefusedAndAnotherDealerCanBeChosen() {
		NyanBaoActivity nyanBao = openNyanBao(memberMainTabs());
		nyanBao.findViewById(R.id.nyanbao_check).performClick();
		Activity enquiry = AppFlow.follow(nyanBao);

		((EditText) enquiry.findViewById(R.id.base_info_tel)).setText("1397100");
		enquiry.findViewById(R.id.sub).performClick();
		// A 7-digit number is refused before any request is sent, and no activity is started.
		assertEquals("请检查输入手机号码是否合法.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(enquiry).getNextStartedActivity());
		((EditText) enquiry.findViewById(R.id.base_info_tel)).setText("13971000001");

		// 经销商选择页返回所选经销商
		enquiry.findViewById(R.id.base_info_selectoe_store).performClick();
		// The store button starts the dealer picker, and the test answers it itself instead of
		// opening that screen.
		Intent pick = shadowOf(enquiry).getNextStartedActivity();
		assertEquals(DlrIndexableActivity.class.getName(), pick.getComponent().getClassName());
		HashMap<String, Object> dealer = new HashMap<String, Object>();
		dealer.put("DLR_CODE", "G1201");
		dealer.put("DLR_SHORT_NAME", "广州天河");
		// Delivers the picker's result under request code 21, with the dealer map stored under the
		// same extra key the main tabs use. The store field then shows DLR_SHORT_NAME.
		shadowOf(enquiry).receiveResult(pick, 21, new Intent().putExtra("intentextra_nametag", dealer));
		assertEquals("广州天河", ((TextView) enquiry.findViewById(R.id.base_info_store)).getText().toString());

		// 3 rows: this enquiry, the one submitted by test b, and the quoted record.
		List<String> texts = submitAndList(enquiry, 3);
		// The list shows the full dealer name for code G1201, not the short name picked on the
		// form.
		assertEquals("广州东风日产天河专营店", texts.get(texts.indexOf("专营店：") + 1));
	}

	@Test
	public void dARenewalEnquiryNeedsAnInsuranceAndIsListedInMyBusiness() {
		// Tab 1 holds My Business. The renewal records screen is reached through its
		// insure-continue entry.
		Activity main = memberMainTabs();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AppFlow.waitFor(() -> main.findViewById(R.id.mybusiness) != null);
		main.findViewById(R.id.mybusiness).performClick();
		Activity business = AppFlow.follow(main);
		business.findViewById(R.id.rl_insure_continue).performClick();
		BussinessInsureContinueActivity records = (BussinessInsureContinueActivity) AppFlow.follow(business);
		// Waits for the existing record that carries the 4260 figure, which shows the list has
		// loaded.
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(records).contains("4260")));

		shadowOf(records).clickMenuItem(R.id.action_bar_search);
		Activity enquiry = AppFlow.follow(records);
		// Opening the enquiry from the search menu item finishes the records screen.
		assertTrue(records.isFinishing());
		enquiry.findViewById(R.id.sub).performClick();
		// Submitting with no insurance ticked is refused with a toast.
		assertEquals("请至少选择一种保险.", ShadowToast.getTextOfLatestToast());

		enquiry.findViewById(R.id.insures_fl_jqx).performClick();
		enquiry.findViewById(R.id.insures_fl_third_party_liability).performClick();
		ShadowToast.reset();
		// 2 rows: the new renewal enquiry and the one already listed.
		List<String> texts = submitAndList(enquiry, 2);
		assertEquals("提交续保询价成功", ShadowToast.getTextOfLatestToast());
		// The third-party liability amount is read from index 3 of insure_monney_arry rather than
		// written out, so the expectation follows the resource.
		String chosen = "交强险,\n商业第三者责任保险 " + enquiry.getResources().getStringArray(R.array.insure_monney_arry)[3];
		assertEquals(chosen, texts.get(texts.indexOf("投保险种：") + 1));
		// A record without a quote shows -- in place of a price.
		assertEquals("--", texts.get(texts.indexOf("续保报价：") + 1));
		assertEquals("待报价", texts.get(texts.indexOf("报价状态：") + 1));
	}
}
