/*
 * Shared Robolectric steps for the rental tests. Each helper takes the activity currently shown,
 * performs one user action and returns the activity it opened, so tests chain them as prices,
 * book, order and submit. click and book first drain the intents already recorded on the screen's
 * shadow, so that only the one just started is left for AppFlow.follow. Rows are looked up through
 * the list adapter instead of the on-screen children, and picker results are delivered by hand
 * with receiveResult.
 */
package com.eltario.dfnapp.carrental;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.database.CityDownloadHelper;
import com.eltario.dfnapp.dialog.GenericDialog;
import com.eltario.dfnapp.dialog.LoadingDialog;
import com.eltario.dfnapp.fragment.AppCenterFragment;
import com.eltario.dfnapp.model.SystemSettings;
import com.eltario.dfnapp.util.AppConfig;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 租车测试的共同步骤：从应用中心进入租车主页面，在列表中找行，走预约用车的前几步，提交订单。
 */
final class RentalFlow {

	private RentalFlow() {
	}

	/** 从启动进入主页面（未登录时经向导页的"非车主"），在应用中心点租车，等租车基础数据下载完。 */
	static Activity openMain() {
		DfnApplication app = DfnApplication.getApp();
		SystemSettings.getInstance(app).markGuidPageShown();
		Activity tabs = AppFlow.start();
		// A guest has to pass the non-owner button before the tab activity appears, while a
		// logged-in user reaches it directly.
		if (!app.isLoggedIn()) {
			tabs.findViewById(R.id.nocustomer_btn).performClick();
			tabs = AppFlow.follow(tabs);
		}
		// City data has to be downloaded before the app center entries are used.
		assertTrue(AppFlow.waitFor(() -> !new CityDownloadHelper(app).isTableEmpty()));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(AppCenterFragment.class.getName());
		// This copy is effectively final, so the lambda can capture it; tabs itself is reassigned
		// above.
		Activity center = tabs;
		assertTrue(AppFlow.waitFor(() -> center.findViewById(R.id.carrental) != null));
		Activity main = click(tabs, R.id.carrental);
		// The rental main page counts as ready once its download date is stored in AppConfig.
		assertTrue(AppFlow.waitFor(() -> AppConfig.getInstance(app).getValue("CARRENTALDATA_DOWNLOAD_DATE") != null));
		return main;
	}

	/** 点 screen 上的 id，返回它打开的页面。 */
	static Activity click(Activity screen, int id) {
		// Each call pops one recorded intent, so looping until null empties the queue and follow
		// sees only what the click starts.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// 丢掉之前打开过的页面
		}
		screen.findViewById(id).performClick();
		return AppFlow.follow(screen);
	}

	/** 列表中 textId 显示 text 的那一行的位置（由列表的适配器给出，不必在屏幕内）。 */
	static int position(Activity activity, int textId, String text) {
		// Searches the whole decor view and uses the first ListView found depth-first.
		ListView list = list(activity.getWindow().getDecorView());
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh from the adapter without a convertView, so rows off screen
			// are found too; rows whose textId view is missing or is not a TextView are skipped.
			View view = adapter.getView(i, null, list).findViewById(textId);
			if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return i;
		}
		// Fails the test when no row matches, naming the text that was looked for.
		throw new AssertionError("列表中没有 " + text);
	}

	/** 列表中 textId 显示 text 的那一行。 */
	static View row(Activity activity, int textId, String text) {
		ListView list = list(activity.getWindow().getDecorView());
		// The returned view is a fresh one from the adapter, not one attached to the list.
		return list.getAdapter().getView(position(activity, textId, text), null, list);
	}

	static ListView list(View view) {
		// Searches depth-first and returns null when the tree holds no ListView.
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** 在选择页 picker 的列表中点 textId 为 text 的行，把它的结果交给打开它的页面 from。 */
	static void pick(Activity from, Activity picker, int textId, String text) {
		int position = position(picker, textId, text);
		ListView list = list(picker.getWindow().getDecorView());
		// Clicks the item through the list, passing id 0, so the list's item click listener runs.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// The picker's result stays on its shadow, so it is delivered to from by hand, with the
		// picker's own intent as the request.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** 预约用车：在取车门店页选 store，查询车型，等价格列表显示 car；返回价格页。 */
	static Activity prices(Activity main, String store, String car) {
		Activity one = click(main, R.id.docarrental);
		Activity picker = click(one, R.id.getcarcity);
		// The store picker fills asynchronously.
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(picker).contains(store)));
		pick(one, picker, R.id.dlr_name, store);
		Activity prices = click(one, R.id.next_btn);
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(prices).contains(car)));
		return prices;
	}

	/** 在价格页预订 car，进入选择服务页，等服务项加载完。 */
	static Activity book(Activity prices, String car) {
		// Drained here as well, because prices may have started pages in earlier calls.
		while (shadowOf(prices).getNextStartedActivity() != null) {
			// 丢掉之前打开过的页面
		}
		row(prices, R.id.car_name, car).findViewById(R.id.booknow).performClick();
		Activity services = AppFlow.follow(prices);
		// Services load behind the activity's loading dialog, so waiting until it hides means the
		// service rows exist.
		assertTrue(AppFlow.waitFor(() -> !((DfnSherlockActivity) services).loadingDialog.isShowing()));
		return services;
	}

	/** 在选择服务页点确认订单，进入提交订单页。 */
	static Activity order(Activity services) {
		shadowOf(services).clickMenuItem(R.id.action_bar_save);
		return AppFlow.follow(services);
	}

	/** 在提交订单页填租车人和手机号并提交，等到结果：成功对话框的消息，或提示。 */
	static String submit(Activity order, String name, String phone) {
		((EditText) order.findViewById(R.id.carrentaler)).setText(name);
		((EditText) order.findViewById(R.id.mobile)).setText(phone);
		// Resetting toasts and remembering the previous dialog keeps a stale toast or an old
		// dialog from counting as the result.
		ShadowToast.reset();
		Dialog before = ShadowDialog.getLatestDialog();
		order.findViewById(R.id.submit_bill_btn).performClick();
		// The result is either any toast, or a new GenericDialog that is not a LoadingDialog.
		assertTrue(AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				|| ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof GenericDialog
				&& !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)));
		// A toast takes precedence, so validation errors and refusals come back as toast text;
		// otherwise the success dialog's message is returned.
		if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_message)).getText().toString();
	}
}
