/*
 * Checks the violation-query pages. The cities come from a download at start-up, and each city
 * sets its own rules for the engine number and the frame number. The test also covers the reading
 * of the result, the cached result that the app center opens later, and the refusal of a repeat
 * query on the same day. openFromAppCenter waits for the city download, logs in if needed and
 * opens the query entry. The tests run in name order: test a leaves a cached result behind, which
 * is why the entry opens the result page on the second visit.
 */
package com.eltario.dfnapp.carcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.ViolationCityActivity;
import com.eltario.dfnapp.activity.ViolationResultActivity;
import com.eltario.dfnapp.fragment.AppCenterFragment;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 违章查询：启动时下载的违章城市、城市对发动机号与车架号的要求、查询结果及其缓存、同日重复查询。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViolationQueryTest {

	/** 等启动时的违章城市下载完，登录后从应用中心打开违章查询。 */
	private static ViolationCityActivity openFromAppCenter() {
		DfnApplication app = DfnApplication.getApp();
		// A nonzero last_update in the violation_city preferences is taken to mean that the
		// start-up city download has finished.
		assertTrue(AppFlow.waitFor(() -> app.getSharedPreferences("violation_city", 0).getLong("last_update", 0) > 0));
		// Logs in only when needed, since the login carries over from earlier tests.
		if (!app.isLoggedIn()) {
			AppFlow.loginAsMember();
		}
		Activity screen = CarCareFlow.mainTab(AppCenterFragment.class);
		return (ViolationCityActivity) CarCareFlow.click(screen, R.id.violation);
	}

	private static void select(Activity activity, int spinnerId, String item) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Compares each adapter item with the wanted text and selects a matching position.
			if (item.equals(spinner.getAdapter().getItem(i))) {
				spinner.setSelection(i);
			}
		}
		// Waits until the spinner reports the item as selected, so dependent spinners and fields
		// can update.
		AppFlow.waitFor(() -> item.equals(spinner.getSelectedItem()));
	}

	private static void enter(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aQueryShowsTheViolationsAndTheAppCenterThenReopensTheCachedResult() {
		ViolationCityActivity city = openFromAppCenter();
		// 省份列出省名；登录车辆的车牌已填好，武汉要发动机号和车架号各后6位
		assertTrue(AppFlow.texts(city).containsAll(Arrays.asList("湖北", "武汉", "鄂A12345",
				"请输入发动机号后6位", "请输入车架号后6位")));
		enter(city, R.id.violation_city_et_engine_no, "123456");
		enter(city, R.id.violation_city_et_class_num, "100001");
		Activity result = CarCareFlow.click(city, R.id.violation_city_btn_enquiry);
		assertTrue(result instanceof ViolationResultActivity);
		// The success toast marks the result as loaded before the summary is read.
		assertTrue(AppFlow.waitFor(() -> "查询成功".equals(ShadowToast.getTextOfLatestToast())));
		String summary = ((TextView) result.findViewById(R.id.lv_topView)).getText().toString();
		// The summary ends with the city, the record count and the totals: 2 records, 6 points and
		// 350 yuan of fines.
		assertTrue(summary, summary.endsWith("城市:武汉\n共有:2条违章记录\n总扣:6分, 罚款:350元"));
		assertTrue(AppFlow.texts(result).containsAll(Arrays.asList("驾驶机动车违反道路交通信号灯通行的", "200", "未处理")));

		// 再从应用中心进入时打开上次的结果；同一天同一城市不能再查
		Activity again = CarCareFlow.click(CarCareFlow.mainTab(AppCenterFragment.class), R.id.violation);
		assertTrue(again instanceof ViolationResultActivity);
		assertTrue(((TextView) again.findViewById(R.id.lv_topView)).getText().toString().endsWith("共有:2条违章记录\n总扣:6分, 罚款:350元"));
		ShadowToast.reset();
		shadowOf(again).clickMenuItem(R.id.action_bar_refresh);
		// Refreshing the same plate in the same city on the same day is refused with this toast.
		assertEquals("您好,同一车牌在同一城市不能查询多次,请明天再试!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bEachCityAsksForItsOwnNumbersAndAWrongEngineNumberIsRefused() {
		ViolationCityActivity city = openFromAppCenter();
		EditText engine = (EditText) city.findViewById(R.id.violation_city_et_engine_no);
		EditText frame = (EditText) city.findViewById(R.id.violation_city_et_class_num);
		select(city, R.id.violation_city_sp_province, "广东");
		select(city, R.id.violation_city_sp_city, "深圳");
		// Shenzhen needs no engine number, so that field is disabled and only the frame number is
		// asked for.
		assertFalse(engine.isEnabled());
		assertTrue(frame.isEnabled());
		assertTrue(AppFlow.texts(city).containsAll(Arrays.asList("不需输入发动机号", "请输入车架号后6位")));
		select(city, R.id.violation_city_sp_city, "广州");
		// Guangzhou is the other way round: engine number on, frame number off.
		assertTrue(engine.isEnabled());
		assertFalse(frame.isEnabled());

		// 长度不对时不查询
		enter(city, R.id.violation_city_et_engine_no, "12345");
		city.findViewById(R.id.violation_city_btn_enquiry).performClick();
		// A 5-character engine number is refused on the field itself and no query is sent.
		assertEquals("发动机号输入长度有误", engine.getError().toString());

		enter(city, R.id.violation_city_et_engine_no, "654321");
		Activity result = CarCareFlow.click(city, R.id.violation_city_btn_enquiry);
		TextView summary = (TextView) result.findViewById(R.id.lv_topView);
		// A 6-character but wrong engine number is sent, and the result page shows the refusal as
		// its summary.
		assertTrue(AppFlow.waitFor(() -> "发动机号与车牌不符".equals(summary.getText().toString())));
	}

	@Test
	public void cTheCityPageOpenedFromAResultTakesAProvinceWithFewerCities() {
		ViolationCityActivity city = openFromAppCenter();
		select(city, R.id.violation_city_sp_province, "广东");
		select(city, R.id.violation_city_sp_city, "深圳");
		enter(city, R.id.violation_city_et_class_num, "100001");
		Activity result = CarCareFlow.click(city, R.id.violation_city_btn_enquiry);
		// Waits for the query's toast so the result has loaded before its menu is used.
		AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// 结果页的车牌按钮回到城市页，选中的仍是深圳；换成只有一个城市的北京
		shadowOf(result).clickMenuItem(R.id.action_bar_save);
		ViolationCityActivity again = (ViolationCityActivity) AppFlow.follow(result);
		// The city page comes back with Shenzhen still selected.
		AppFlow.waitFor(() -> "深圳".equals(((Spinner) again.findViewById(R.id.violation_city_sp_city)).getSelectedItem()));
		select(again, R.id.violation_city_sp_province, "北京");
		// Beijing has a single city, which is selected as soon as the province is chosen.
		assertEquals("北京", ((Spinner) again.findViewById(R.id.violation_city_sp_city)).getSelectedItem());
	}
}
