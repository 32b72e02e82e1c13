/*
 * Shows the violation records for a plate and city. It either runs QueryViolationTask with extras
 * from ViolationCityActivity or replays the last result cached in the "violation_result"
 * preferences. showResult parses the response JSON into a list of maps, gives them to
 * ViolationAdapter, and writes a summary of count, points and fines above the list. saveResult and
 * saveQueryLog persist the query fields, the raw result and date, and the list of cities queried.
 * The action bar has an item titled with the plate that reopens the city screen prefilled, and a
 * refresh that reruns the query unless this plate and city were already queried today.
 */
package com.eltario.dfnapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.ViolationAdapter;
import com.eltario.dfnapp.util.AppUtil;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 违章查询结果Activity
 */
public class ViolationResultActivity extends DfnSherlockActivity {

	TextView resultView;

	private PullToRefreshListView listView;
	/**
	 * Raw list of maps produced by Jackson; replaced on each showResult.
	 */
	private ArrayList violationRecords;// 违章记录数据
	private ViolationAdapter resultAdapter;

	private ActionBar actionBar;

	Activity activity;

	/**
	 * Only one query task is kept; startQuery cancels the old one first.
	 */
	private AsyncTask queryTask;

	String province;
	String provinceKey;
	String cityCode;
	/**
	 * Query fields, filled from extras or from the cache; city starts as an empty string.
	 */
	String city = "";
	String plateNum;
	String classNo;
	String engineNo;

	String queryDate;

	// 格式化日期对象
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Opened lazily by getCachedPlateNum; onCreate reads the other cached keys through it after
	 * that call.
	 */
	private SharedPreferences prefs;

	private Menu optionsMenu;

	private String resultJson;

	// 缓存本次查询结果及查询条件
	static void saveResult(ViolationResultActivity activity, String result,
			String date) {
		TextUtils.isEmpty(activity.plateNum);
		String currentCity = activity.city;
		// Overwrites the single cached entry with the current query fields, the raw response and
		// its date; onCreate replays these when started without extras.
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				"violation_result", Context.MODE_PRIVATE).edit();
		editor.putString("city", activity.city);
		editor.putString("city_code", activity.cityCode);
		editor.putString("classno", activity.classNo);
		editor.putString("engine_no", activity.engineNo);
		editor.putString("plate_num", activity.plateNum);
		editor.putString("province", activity.province);
		editor.putString("provincekey", activity.provinceKey);
		editor.putString("result", result);
		editor.putString("date", date);
		editor.commit();
	}

	static String formatNow(SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

	// 记录查询过的城市、车牌和日期
	static void saveQueryLog(ViolationResultActivity activity) {
		String plate = activity.plateNum;
		if (TextUtils.isEmpty(plate)) {
			// An empty plate is stored as "0".
			plate = "0";
		}
		String currentCity = activity.city.trim();
		String date = formatNow(activity.dateFormat);
		SharedPreferences logPrefs = activity.getSharedPreferences(
				"violation_log", Context.MODE_PRIVATE);
		String savedCities = logPrefs.getString("city", null);
		List emptyList = new ArrayList();
		// The city list is stored as a List's toString, e.g. "[A, B]"; stripping spaces and
		// brackets and splitting on commas gives back [A, B].
		List cities = savedCities != null ? Arrays.asList(savedCities
				.replace(" ", "").replace("[", "").replace("]", "").split(","))
				: emptyList;
		ArrayList cityList = new ArrayList(cities);
		// Moving the current city to the end keeps each city once, most recent last: [A, B] with A
		// becomes [B, A].
		if (cityList.contains(currentCity)) {
			cityList.remove(currentCity);
		}
		cityList.add(currentCity);
		String citiesStr = cityList.toString();
		SharedPreferences.Editor editor = logPrefs.edit();
		editor.putString("city", citiesStr);
		// Only the latest plate and date are kept, not one per city.
		editor.putString("plate_num", plate);
		editor.putString("date", date);
		editor.commit();
	}

	final void showResult(String json, String queryDate) {
		try {
			// JSON转换类
			ObjectMapper objectMapper = JsonUtil.getJsonObjectMapper();
			// Expects result.lists; a parse failure, missing key, bad cast or non-numeric amount
			// all land in the catch.
			JSONObject jsonObj = new JSONObject(json);
			JSONObject resultObj = jsonObj.getJSONObject("result");
			JSONArray jsonArray = resultObj.getJSONArray("lists");
			violationRecords = new ArrayList();
			if (jsonArray != null && !jsonArray.equals("")) {
				violationRecords = objectMapper.readValue(
						jsonArray.toString(), ArrayList.class); // 转换为java对象数组
			}

			// The adapter gets the records before the totals are summed, so the list can show even
			// when summing fails.
			resultAdapter.setItems(violationRecords);

			int count = 0;
			int fen = 0;
			int money = 0;

			if (violationRecords != null) {
				count = violationRecords.size();

				for (int i = 0; i < count; i++) {
					// fen and money arrive as strings; e.g. two records with fen "3" and "6" and
					// money "200" and "100" give 9 points and 300.
					String fenRawValue = (String) ((HashMap) violationRecords
							.get(i)).get("fen");
					fen += Integer.valueOf(fenRawValue).intValue();
					String moneyRawValue = (String) ((HashMap) violationRecords
							.get(i)).get("money");
					money += Integer.valueOf(moneyRawValue).intValue();
				}
			}

			String resultStr = "最后查询时间：" + queryDate + "\n城市:" + city + "\n共有:"
					+ count + "条违章记录" + "\n总扣:" + fen + "分, 罚款:" + money + "元";
			resultView.setText(resultStr);
			resultView.setVisibility(View.VISIBLE);

			Logger.i("ViolationResultActivity", "获取通知成功：" + json);
			Toast.makeText(activity, R.string.violation_city_success,
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			e.printStackTrace();
			if (resultView != null) {
				resultView.setText("数据解析异常，请重新查询.");
			}

			Toast.makeText(this, "数据解析异常，请重新查询.", Toast.LENGTH_SHORT).show();
		}
	}

	private String getCachedPlateNum() {
		if (prefs == null)
			prefs = getSharedPreferences("violation_result",
					Context.MODE_PRIVATE);
		// Must run before onCreate reads other keys, since it is what sets prefs.
		return prefs.getString("plate_num", null);
	}

	private void startQuery() {
		showProgress();

		// The older task is cancelled and dropped rather than left running alongside the new one.
		if (queryTask != null) {
			queryTask.cancel(true);
			queryTask = null;
		}

		queryTask = new QueryViolationTask(this);

		executeTask(queryTask);
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		// The save item's title is the plate itself; selecting it reopens the city screen.
		menu.add(0, R.id.action_bar_save, 1, plateNum).setShowAsAction(5);

		menu.add(1, R.id.action_bar_refresh, 2, R.string.refresh)
				.setShowAsAction(5);

		this.optionsMenu = menu;
		return super.populateMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.violation_result_activity);

		activity = this;
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.violation_city_violation_result);
		actionBar.setDisplayHomeAsUpEnabled(true);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		resultView = (TextView) findViewById(R.id.lv_topView);

		violationRecords = new ArrayList();
		resultAdapter = new ViolationAdapter(activity, violationRecords);
		listView.setAdapter(resultAdapter);
		listView.setMode(Mode.DISABLED);

		Bundle bundle = getIntent().getExtras();

		// Extras mean a fresh query; otherwise a cached plate replays the last saved result
		// without running the task.
		if (bundle != null) {
			province = bundle.getString("province");
			city = bundle.getString("city");
			plateNum = bundle.getString("plate_num");
			classNo = bundle.getString("classno");
			engineNo = bundle.getString("engine_no");

			provinceKey = bundle.getString("provincekey");
			cityCode = bundle.getString("city_code");

			startQuery();
		} else if (!TextUtils.isEmpty(getCachedPlateNum())) {
			plateNum = getCachedPlateNum();
			province = prefs.getString("province", "");
			provinceKey = prefs.getString("provincekey", "");
			city = prefs.getString("city", "");
			cityCode = prefs.getString("city_code", "");
			classNo = prefs.getString("classno", "");
			engineNo = prefs.getString("engine_no", "");
			String queryDate = prefs.getString("date", "");
			resultJson = prefs.getString("result", "");
			showResult(resultJson, queryDate);
		} else {
			Toast.makeText(activity, "没有缓存记录", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_bar_save:
			// ViolationCityActivity reads back only these five keys.
			Bundle bundle = new Bundle();
			bundle.putString("province", province);
			bundle.putString("city", city);
			bundle.putString("plate_num", plateNum);

			bundle.putString("classno", classNo);
			bundle.putString("engine_no", engineNo);
			Intent intent = new Intent();
			intent.setClass(this, ViolationCityActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

			this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			finish();
			break;
		case R.id.action_bar_refresh:
			String date = formatNow(dateFormat);
			// Same once-per-day rule as the city screen, keyed on the plate as received (already
			// upper-cased there) and the city name.
			if (AppUtil.hasQueriedToday(activity, plateNum, date, city)) {
				Toast.makeText(activity, "您好,同一车牌在同一城市不能查询多次,请明天再试!",
						Toast.LENGTH_SHORT).show();
			} else {
				startQuery();
			}

			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
