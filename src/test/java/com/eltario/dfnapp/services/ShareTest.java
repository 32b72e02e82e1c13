/*
 * Tests the share screens. They are reached from the environmental pioneer calculator, or opened
 * directly with mileage, reduction and tree extras. Weibo posting relies on a token in the
 * WeiboToken preferences: an expired token is renewed and saved, and empty or over-long text is
 * refused. A QQ share is tested as well. shareToWeibo clicks, waits for an exact number of toasts
 * and checks that the progress dialog has closed.
 */
package com.eltario.dfnapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.EmissionReductionShareActivity;
import com.eltario.dfnapp.activity.EnvironmentalPioneerActivity;
import com.eltario.dfnapp.util.WeiboShare;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 把环保先锋的结果分享到新浪微博（授权、保存令牌、发微博）和QQ。微博令牌跨测试保留，所以按名称顺序。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShareTest {

	/** 在环保先锋节能页算出1000公里的结果后点“立即分享” */
	static Activity energySavingShare() {
		// Entering 1000 km and calculating fills the result that 立即分享 then passes to the share
		// page.
		Activity pioneer = AppFlow.open(EnvironmentalPioneerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EnvironmentalPioneerActivity.class));
		((EditText) pioneer.findViewById(R.id.et_mileage)).setText("1000");
		pioneer.findViewById(R.id.btn_calculate_now).performClick();
		pioneer.findViewById(R.id.btn_share_now).performClick();
		return AppFlow.follow(pioneer);
	}

	/** 减排页的分享页面，由减排页以里程、减排量、种树数打开 */
	static Activity emissionReductionShare() {
		// The extras are strings, not numbers.
		return AppFlow.open(EmissionReductionShareActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EmissionReductionShareActivity.class)
						.putExtra("Kilometer", "1000").putExtra("Liter", "189.00").putExtra("Ke", "10.33"));
	}

	static void shareToWeibo(Activity share, int toasts) {
		ShadowToast.reset();
		share.findViewById(R.id.btn_share_weibo).performClick();
		// After waiting, the count is asserted again, so a missing toast or an extra one fails the
		// share.
		AppFlow.waitFor(() -> ShadowToast.shownToastCount() == toasts);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(WeiboShare.progressDialog.isShowing());
	}

	@Test
	public void aSavedButExpiredWeiboTokenIsRenewedAndTheSavingIsPosted() {
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("WeiboToken", Context.MODE_PRIVATE);
		// Seeds a token that expired one second ago, so sharing has to renew it first.
		saved.edit().putString("uid", "1234567890").putString("access_token", "old")
				.putLong("expires_time", System.currentTimeMillis() - 1000).commit();
		Activity share = energySavingShare();
		// The bun count is half the saved cost: 487.00 / 2 = 243.50.
		assertEquals("我驾驶启辰电动车行驶了1000公里，节省能耗费用487.00元，相当于243.50个庆丰包子！",
				((EditText) share.findViewById(R.id.et_share_content)).getText().toString());

		// Two toasts: the expiry notice, then the success after renewal.
		shareToWeibo(share, 2);
		assertTrue(ShadowToast.showedToast("授权已过期，请重新授权"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// 新令牌保存下来，三十天内有效
		assertFalse("old".equals(saved.getString("access_token", "")));
		// The 29-day margin allows for time passing against a 30-day validity. The L suffix
		// matters because 29·24·3600·1000 = 2,505,600,000 exceeds the int range.
		assertTrue(saved.getLong("expires_time", 0) > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
	}

	@Test
	public void bWithTheTokenTheReductionIsPostedAtOnceButNotAnEmptyOrTooLongText() {
		Activity share = emissionReductionShare();
		// This relies on the token renewed in test a, so one toast and no renewal step.
		shareToWeibo(share, 1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		EditText content = (EditText) share.findViewById(R.id.et_share_content);
		// Whitespace-only content counts as empty.
		content.setText("  ");
		shareToWeibo(share, 1);
		assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
		// The 501 NUL characters become 501 copies of 绿, one over the 500 limit.
		content.setText(new String(new char[501]).replace('\0', '绿'));
		shareToWeibo(share, 1);
		assertEquals("分享内容不能超过500字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cTheSavingIsSharedToQq() {
		Activity share = energySavingShare();
		ShadowToast.reset();
		share.findViewById(R.id.btn_share_qq).performClick();
		assertTrue(AppFlow.waitFor(() -> ShadowToast.shownToastCount() == 1));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
