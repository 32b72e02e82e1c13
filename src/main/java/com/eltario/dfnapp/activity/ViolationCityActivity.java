/*
 * Lets the user pick a province and city for a traffic-violation lookup, enter plate, engine and
 * frame numbers, and hands them to ViolationResultActivity. onCreate loads a city table as JSON,
 * first from a file on external storage and otherwise from the bundled asset. It turns the table
 * into ItemGroup provinces holding DetailInfo cities and feeds the two spinners from parallel name
 * lists. applyCityInputRules sets the length limits on the engine and frame fields from the chosen
 * city's rules. validateInput enforces those rules, a seven-character plate and a once-per-day
 * check before onClick builds the extras and finishes. Extras passed back in prefill the fields
 * and reselect the province and city.
 */
package com.eltario.dfnapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.DetailInfo;
import com.eltario.dfnapp.model.ItemGroup;
import com.eltario.dfnapp.util.AppUtil;
import com.eltario.dfnapp.util.BitmapSaver;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违章查询城市选择Activity
 * 
 */
public class ViolationCityActivity extends DfnSherlockActivity implements
		View.OnClickListener {

	// 省份和城市Spinner
	Spinner provinceSpinner;
	private ArrayAdapter provinceAdapter;
	Spinner citySpinner;
	/**
	 * Replaced whenever selectCity rebuilds the city list for the currently selected province.
	 */
	ArrayAdapter cityAdapter;

	/**
	 * Holds this instance, used as the Context for adapters and toasts.
	 */
	Activity activity;

	private LinearLayout classLayout;
	private LinearLayout enquiryLayout;
	private View includeListView;
	private Button enquiryButton;
	EditText classNumEdit;// 车架号
	EditText engineNoEdit;// 发动机号
	TextView vinExplainView;
	TextView classExplainView;
	private EditText plateNumEdit;// 车牌号

	private ActionBar actionBar;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Labels shown in the province spinner; each is a group's code (the JSON "province" string),
	 * not its JSON key.
	 */
	private ArrayList provinceNames;
	/**
	 * One list of city names per province, in the same order as provinces, so a province spinner
	 * position indexes straight into it.
	 */
	ArrayList cityNames;

	/**
	 * Parsed city table; stays null if the top-level JSON cannot be parsed, which leaves both
	 * spinners empty.
	 */
	ArrayList<ItemGroup> provinces;
	/**
	 * Written here only by selectCity.
	 */
	int citySelectedIndex = 0;

	/**
	 * Null until a selection is recorded; onClick falls back to the spinner positions when either
	 * is null.
	 */
	ItemGroup selectedProvince;
	DetailInfo selectedCity;

	/**
	 * Upper-cases with the Chinese locale so plate, engine and frame numbers are in one case both
	 * for the daily-check key and for the extras.
	 */
	private static String getUpperText(EditText editText) {
		return editText.getText().toString().toUpperCase(Locale.CHINA);
	}

	// 根据所选城市的要求设置发动机号和车架号的输入提示与长度限制
	static void applyCityInputRules(ViolationCityActivity activity,
			DetailInfo city) {
		// getEngineNo holds the JSON "engineno" value and is used as the engine flag, and getColor
		// holds "engine" as its length. getMileage holds "classno" as the frame flag, and
		// getFrameNo holds "classa" as its length. A flag of "0" disables and clears the field,
		// and a length of "0" means the whole number. A null city leaves the fields unchanged.
		if (city != null) {
			String engineFlag = city.getEngineNo();
			String engineLen = city.getColor();
			String classFlag = city.getMileage();
			String classLen = city.getFrameNo();
			if ("0".equals(engineFlag)) {
				activity.engineNoEdit.setEnabled(false);
				activity.engineNoEdit.setText("");
				activity.engineNoEdit.setHint("不需输入发动机号");
				activity.vinExplainView.setText("不需输入发动机号");
			} else {
				activity.engineNoEdit.setEnabled(true);
				activity.engineNoEdit.setHint("");
				// Length "0" asks for the full engine number, capped at 8 characters.
				if ("0".equals(engineLen)) {
					activity.vinExplainView.setText("请输入发动机号全部位数");
					activity.engineNoEdit
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									8) });
				} else {
					activity.vinExplainView.setText("请输入发动机号后" + engineLen
							+ "位");
					// Example: length "6" shows the hint for the last 6 digits and limits input to
					// 6 characters; a non-numeric length keeps the hint but leaves the previous
					// filter in place.
					try {
						int engineNum = Integer.parseInt(engineLen);
						activity.engineNoEdit
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										engineNum) });
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			// Frame side mirrors the engine side, with the full number capped at 17 characters.
			if ("0".equals(classFlag)) {
				activity.classNumEdit.setEnabled(false);
				activity.classNumEdit.setText("");
				activity.classNumEdit.setHint("不需输入车架号");
				activity.classExplainView.setText("不需输入车架号");
			} else {
				activity.classNumEdit.setEnabled(true);
				activity.classNumEdit.setHint("");
				if ("0".equals(classLen)) {
					activity.classExplainView.setText("请输入车架号全部位数");
					activity.classNumEdit
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									17) });
				} else {
					activity.classExplainView.setText("请输入车架号后" + classLen
							+ "位");
					try {
						int classNum = Integer.parseInt(classLen);
						activity.classNumEdit
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										classNum) });
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Selects the province whose code, the displayed label, equals the given text. The loop does
	 * not stop at a match, so with duplicate codes the last one wins. Null or empty text, or a
	 * null table, selects nothing.
	 */
	private void selectProvince(String selectProvince) {
		if (provinces != null) {
			int provinceCount = provinces.size();

			for (int i = 0; i < provinceCount; i++) {
				ItemGroup group = provinces.get(i);
				String code = group.getCode();
				if (!TextUtils.isEmpty(selectProvince)
						&& selectProvince.equals(code)) {
					provinceSpinner.setSelection(i);
					selectedProvince = provinces.get(i);
				}
			}
		}
	}

	/**
	 * Rebuilds the city adapter from the selected province's names, then selects the entry equal
	 * to the given text. ArrayAdapter uses the position as item id, so getSelectedItemId indexes
	 * cityNames. Run it after selectProvince so the list belongs to the chosen province.
	 */
	private void selectCity(String selectCity) {
		cityAdapter = new ArrayAdapter(activity,
				android.R.layout.simple_spinner_dropdown_item,
				(List) cityNames.get((int) provinceSpinner.getSelectedItemId()));
		citySpinner.setAdapter(cityAdapter);

		if (cityAdapter != null) {
			int cityCount = cityAdapter.getCount();
			for (int i = 0; i < cityCount; i++) {
				String title = (String) cityAdapter.getItem(i);
				if (!TextUtils.isEmpty(selectCity) && selectCity.equals(title)) {
					citySpinner.setSelection(i);
					citySelectedIndex = i;
				}
			}
		}
	}

	/**
	 * Returns true only when the lengths fit the selected city's rules and this plate has not been
	 * queried in this city today. On a length failure it sets an error on the field and focuses
	 * it. With no selectedCity every length check, the plate check included, is skipped.
	 */
	private boolean validateInput() {

		int classNumLen = 0; // 车架号长度
		int plateNumLen = 0; // 车牌号长度
		int engineNoLen = 0;
		if (selectedCity != null) {
			classNumLen = classNumEdit.getText().toString().length();
			plateNumLen = plateNumEdit.getText().toString().length();
			engineNoLen = engineNoEdit.getText().toString().length();

			String vinLen = selectedCity.getFrameNo();
			String engineLen = selectedCity.getColor();
			String classFlag = selectedCity.getMileage();
			String engineFlag = selectedCity.getEngineNo();
			try {
				// A disabled field counts as length 0 without parsing; otherwise a non-numeric
				// length goes to the catch and rejects the input.
				int vinNum = "0".equals(classFlag) ? 0 : Integer.parseInt(vinLen);
				int engineNum = "0".equals(engineFlag) ? 0 : Integer
						.parseInt(engineLen);

				// 车牌长度检查
				if (plateNumLen != 7) {
					// The plate must be exactly 7 characters whatever the city.
					plateNumEdit.setError("车牌号输入长度有误");
					plateNumEdit.requestFocus();
					return false;
				}

				// 发动机号长度检查
				if (!"0".equals(engineFlag)
						&& (engineNum == 0 ? engineNoLen == 0
								: engineNoLen != engineNum)) {
					// Checked only when the field is required: with length 0 any non-empty entry
					// passes, otherwise the length must match exactly, e.g. engine "6" rejects a
					// 5-character entry.
					engineNoEdit.setError("发动机号输入长度有误");
					engineNoEdit.requestFocus();
					return false;
				}

				// 车架号长度检查
				if (!"0".equals(classFlag)
						&& (vinNum == 0 ? classNumLen == 0
								: classNumLen != vinNum)) {
					// Same rule for the frame number; e.g. classa "0" with the flag on accepts any
					// non-empty entry.
					classNumEdit.setError("车架输入长度有误");
					classNumEdit.requestFocus();
					return false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// Rejects without marking any field.
				return false;
			}
		}

		// 参数长度满足要求后就开始查询
		Object selCityItem = citySpinner.getSelectedItem();
		// No selected city item, as when the city list failed to load, blocks the query.
		if (selCityItem == null)
			return false;
		String selCityStr = selCityItem.toString(); // 当前选中的城市名称
		if (selCityStr == null)
			selCityStr = "";
		// A day-granular date string; together with the upper-cased plate and the city name it is
		// what AppUtil checks for an earlier query today.
		final String date = dateFormat.format(new Date(System
				.currentTimeMillis()));
		if (AppUtil.hasQueriedToday(activity, getUpperText(plateNumEdit), date,
				selCityStr)) {
			Toast.makeText(activity, "您好,同一车牌在同一城市不能查询多次,请明天再试!",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.violation_city_btn_enquiry:
			if (validateInput()) {
				// Spinner positions index provinces and the province's items in the same order the
				// spinners were filled, so they stand in for an unrecorded selection.
				if (selectedProvince == null) {
					selectedProvince = provinces.get(provinceSpinner
							.getSelectedItemPosition());
				}
				if (selectedCity == null) {
					selectedCity = (DetailInfo) selectedProvince.getItems().get(
							citySpinner.getSelectedItemPosition());
				}

				// provincekey is the province's JSON key and province its code; cityCode comes
				// from getBrand, where the parser stored "city_code".
				String provincekey = selectedProvince.getTitle();
				String province = selectedProvince.getCode();
				String cityCode = selectedCity.getBrand();
				String city = citySpinner.getSelectedItem().toString();
				String engineNoRaw = getUpperText(engineNoEdit);
				String classNo = getUpperText(classNumEdit);
				String plateNoRaw = getUpperText(plateNumEdit);

				// These seven keys are the ones ViolationResultActivity reads from its extras.
				Bundle bundle = new Bundle();
				bundle.putString("city", city);
				bundle.putString("city_code", cityCode);
				bundle.putString("classno", classNo);
				bundle.putString("engine_no", engineNoRaw);
				bundle.putString("plate_num", plateNoRaw);
				bundle.putString("province", province);
				bundle.putString("provincekey", provincekey);
				Intent intent = new Intent(ViolationCityActivity.this,
						ViolationResultActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
				// This screen is finished, so returning from the result screen does not come back
				// here; the result screen starts a new instance to edit.
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.violation_city_activity);

		activity = this;

		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.violation_city_violation);
		actionBar.setDisplayHomeAsUpEnabled(true);

		showProgress("正在加载城市列表...");

		// The file DFNAPP/violation.json on external storage takes precedence over the bundled
		// asset; a null read or empty content falls back to the asset.
		final String violationFileDir = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "DFNAPP" + File.separator;
		final String fileName = "violation.json";

		File violationJsonFile = new File(violationFileDir + fileName);
		String violationJson = null;
		byte[] bytes = BitmapSaver.readBytes(violationJsonFile);
		if (bytes != null) {
			violationJson = new String(bytes);
		}

		if (TextUtils.isEmpty(violationJson)) {
			violationJson = AppUtil.readAssetFile(this, "violation.json");
		}

		// Expected shape: "result" maps each province key to an object with a "province" code and
		// a "citys" array. Every city field is read with getString, so a missing one throws.
		try {
			JSONObject jsonObject = new JSONObject(violationJson);
			JSONObject childJSONObject = jsonObject.getJSONObject("result");

			Iterator<String> iterator = childJSONObject.keys();

			// On a new instance provinces is still null, so the table is built here.
			if (provinces == null || provinces.size() == 0) {
				provinces = new ArrayList<ItemGroup>();
				ItemGroup childItemGroup;
				JSONArray citysJSONArray;
				ArrayList<DetailInfo> details;

				while (iterator.hasNext()) {
					String key = iterator.next();
					JSONObject provinceJSONObject = childJSONObject
							.getJSONObject(key);
					childItemGroup = new ItemGroup();
					childItemGroup.setTitle(key);
					childItemGroup.setCode(provinceJSONObject
							.getString("province"));

					citysJSONArray = provinceJSONObject.getJSONArray("citys");
					details = new ArrayList<DetailInfo>();

					final int cityCount = citysJSONArray.length();

					JSONObject cityJSONObject;
					String city_name;
					String city_code;
					String abbr;
					String engine;
					String engineno;
					String classa;
					String classno;
					String regist;
					String registno;

					DetailInfo detail = null;
					for (int i = 0; i < cityCount; i++) {
						cityJSONObject = citysJSONArray.getJSONObject(i);
						city_name = cityJSONObject.getString("city_name");
						city_code = cityJSONObject.getString("city_code");
						abbr = cityJSONObject.getString("abbr");
						engine = cityJSONObject.getString("engine");
						engineno = cityJSONObject.getString("engineno");
						classa = cityJSONObject.getString("classa");
						classno = cityJSONObject.getString("classno");
						regist = cityJSONObject.getString("regist");
						registno = cityJSONObject.getString("registno");

						// Cities are kept in DetailInfo fields whose names differ from the JSON
						// keys; applyCityInputRules, validateInput and onClick read them back
						// through this same mapping.
						detail = new DetailInfo();
						detail.setModel(abbr);
						detail.setBrand(city_code);
						detail.setPlateNo(city_name);
						detail.setFrameNo(classa);
						detail.setMileage(classno);
						detail.setColor(engine);
						detail.setEngineNo(engineno);
						detail.setInsureDate(regist);
						detail.setExpireDate(registno);

						details.add(detail);
					}

					childItemGroup.setItems(details);

					// A group is added only after all its cities parse, so a failure part-way
					// keeps the provinces already completed.
					provinces.add(childItemGroup);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this.application, "加载违章城市失败",
					Toast.LENGTH_SHORT).show();
			// Deletes the external copy so the next launch falls back to the asset.
			final String errorFileDir = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "DFNAPP" + File.separator;
			File errorFile = new File(errorFileDir + fileName);
			if (errorFile.exists()) {
				errorFile.delete();
			}
		}

		int provinceCount = 0;
		if (provinces != null) {
			provinceCount = provinces.size();
		}

		ItemGroup targetProvince;
		ArrayList<String> provinceNamesTemp = new ArrayList<String>();
		cityNames = new ArrayList<ArrayList<String>>();
		// Built in lockstep so index i refers to the same province in provinces, provinceNames and
		// cityNames.
		for (int i = 0; i < provinceCount; i++) {
			targetProvince = provinces.get(i);

			String provinceName = targetProvince.getCode();

			provinceNamesTemp.add(provinceName);

			cityNames.add(targetProvince.getItemNames());
		}

		this.provinceNames = provinceNamesTemp;
		dismissProgress();

		provinceSpinner = (Spinner) findViewById(R.id.violation_city_sp_province);

		provinceAdapter = new ArrayAdapter(activity,
				android.R.layout.simple_spinner_dropdown_item, provinceNames);
		provinceSpinner.setAdapter(provinceAdapter);

		citySpinner = (Spinner) findViewById(R.id.violation_city_sp_city);

		// Before any selection the city spinner shows the first province's cities.
		if (cityNames != null && cityNames.size() > 0) {
			cityAdapter = new ArrayAdapter(activity,
					android.R.layout.simple_spinner_dropdown_item,
					(List) cityNames.get(0));
			citySpinner.setAdapter(cityAdapter);
		}

		vinExplainView = (TextView) findViewById(R.id.violation_city_tv_vin_explain);

		classExplainView = (TextView) findViewById(R.id.violation_city_tv_class_explain);
		classNumEdit = (EditText) findViewById(R.id.violation_city_et_class_num);
		plateNumEdit = (EditText) findViewById(R.id.violation_city_et_plate_num);
		engineNoEdit = (EditText) findViewById(R.id.violation_city_et_engine_no);
		classLayout = (LinearLayout) findViewById(R.id.violation_city_ll_class);

		enquiryButton = (Button) findViewById(R.id.violation_city_btn_enquiry);

		enquiryLayout = (LinearLayout) findViewById(R.id.violation_city_ll_enquiry);
		enquiryLayout.setVisibility(View.VISIBLE);

		includeListView = findViewById(R.id.violation_city_include_lv);
		includeListView.setVisibility(View.GONE);

		// 绑定监听器
		enquiryButton.setOnClickListener(this);
		provinceSpinner
				.setOnItemSelectedListener(new ProvinceSelectedListener(this));

		HashMap<String, Object> userMap = null;

		// A logged-in user's CAR_LICENSE_NO prefills the plate; incoming extras below override it.
		if (this.application.isLoggedIn()) {
			userMap = this.application.getPersonalInfo();
		}

		if (userMap != null) {
			String licenseNo = userMap.get("CAR_LICENSE_NO").toString();
			plateNumEdit.setText(licenseNo);
		} else {
			plateNumEdit.setText("");// 默认
		}

		citySpinner
				.setOnItemSelectedListener(new CitySelectedListener(this)); // 添加城市选中事件

		// Extras come from the result screen's edit action; province and city are matched by their
		// displayed text.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String plateNum = bundle.getString("plate_num");
			String province = bundle.getString("province");
			String city = bundle.getString("city");
			String classNo = bundle.getString("classno");
			String engineNo = bundle.getString("engine_no");

			classNumEdit.setText(classNo);
			engineNoEdit.setText(engineNo);
			plateNumEdit.setText(plateNum);

			selectProvince(province);

			selectCity(city);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// The home button only closes this screen.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
