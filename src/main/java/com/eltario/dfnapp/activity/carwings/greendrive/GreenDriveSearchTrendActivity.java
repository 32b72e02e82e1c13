/*
 * Shows a 31-day trend of fuel figures as a bar chart in a JavaScript-enabled WebView, with three
 * buttons switching between three series. onCreate builds comma-separated month-day labels for the
 * last 31 days, reads two name tags from the intent, and starts GreenDriveTrendTask and
 * GreenDriveTrendSuggestTask. onClick and the refresh item restyle the buttons and show the
 * matching suggestion text. buildValues lines dataList up against the labels, and loadChart opens
 * the chart page with a GreenDriveTrendWebClient that receives the query path and data. For the
 * chart's x and y lists to match, dateSeries and buildValues must give the same count in the same
 * order.
 */
package com.eltario.dfnapp.activity.carwings.greendrive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.model.StringPair;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class GreenDriveSearchTrendActivity extends DfnSherlockActivity implements
		android.view.View.OnClickListener {
	Context context;
	private ActionBar actionBar;

	private TextView minFuelText;
	private TextView maxFuelText;
	TextView driveSuggestText;
	private TextView unitText;
	private Button ccSpandButton;
	private Button warmCarSpandButton;
	private Button tripAccFuelButton;
	WebView webView;

	ArrayList dataList;

	private String nameTag;
	private String nameTag2;

	String ccSuggest;
	String warmSuggest;
	String tripAccSuggest;

	String startDate;
	String endDate;
	/**
	 * Comma-separated month-day labels, oldest first, filled once in onCreate and used both as the
	 * chart's x list and as the keys buildValues matches against.
	 */
	StringBuffer dateSeries = new StringBuffer();
	/**
	 * Asset file under html/, also used as the start of the bar chart query path.
	 */
	static String barChartPage = "barchart.htm";
	/**
	 * Written by both loaders just before they start their task.
	 */
	boolean refreshing;
	/**
	 * The REF_* values choose the field buildValues reads: 0 reads PRE_FUEL, 1 reads
	 * TRIP_WARM_FUEL_CC and 2 reads TRIP_ACC_FUEL_CC. Any other value leaves every day at "0".
	 */
	final static int REF_CC_IND = 0;
	final static int REF_WARM_IND = 1;
	final static int REF_TRIPACC_IND = 2;

	/**
	 * Returns one value per label in dateSeries, in the same order, joined by commas. Each day
	 * starts at "0" and is set from every record whose DRIVE_DATE converts to that month-day
	 * label, so the last matching record wins. With labels a,b,c, one record for b whose PRE_FUEL
	 * is 6.5, and REF_CC_IND, the result is "0,6.5,0".
	 */
	final String buildValues(ArrayList list, int ref) {
		StringBuffer sb = new StringBuffer();
		ArrayList pairList = new ArrayList();
		String[] dateArray = dateSeries.toString().split(",");

		for (int i = 0; i < dateArray.length; i++) {
			StringPair pair = new StringPair(dateArray[i], "0");
			// A null or empty list yields a zero for every label.
			if (list != null && list.size() > 0) {
				for (int j = 0; j < list.size(); j++) {
					HashMap hm = (HashMap) list.get(j);
					String date = StringUtils
							.convertDateToMonthDay((String) hm.get("DRIVE_DATE"));
					if (dateArray[i].equals(date)) {
						switch (ref) {
						case REF_CC_IND:
							pair.setSecond((String) hm.get("PRE_FUEL")
									);
							break;
						case REF_TRIPACC_IND:
							pair.setSecond((String) hm.get("TRIP_ACC_FUEL_CC")
									);
							break;
						case REF_WARM_IND:
							pair.setSecond((String) hm.get("TRIP_WARM_FUEL_CC")
									);
							break;
						}
					}
				}
			}
			pairList.add(pair);
		}

		for(Iterator it=pairList.iterator();it.hasNext();){
			StringPair pair=(StringPair)it.next();
			sb.append(pair.getSecond() + ",");
		}
		// Drops the trailing comma; pairList is never empty because split always returns at least
		// one element.
		sb.delete(sb.length() - 1, sb.length());
		return sb.toString();
	}

	/**
	 * Loads html/pagefile from the app assets, then installs a GreenDriveTrendWebClient carrying
	 * pagepath and data.
	 */
	final void loadChart(String pagefile, String pagepath, String data) {
		webView.loadUrl("file:///android_asset/html/" + pagefile);
		webView.setWebViewClient(new GreenDriveTrendWebClient(this, pagepath,
				data));

	}

	private void loadTrendData(boolean refresh) {
		this.refreshing = refresh;
		executeTask(new GreenDriveTrendTask(this));
	}

	private void loadPieData(boolean refresh) {
		this.refreshing = refresh;
		executeTask(new GreenDriveTrendSuggestTask(this));
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		menu.add(0, R.id.action_bar_refresh, 0, R.string.refresh)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_bar_refresh:
			ccSpandButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_bt_p));
			warmCarSpandButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.login_bt_n));
			tripAccFuelButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_bt_n));
			// Refresh puts the selection back on the first button and its suggestion, the same
			// styling the cc button's click gives.
			driveSuggestText.setText(ccSuggest);

			// Refresh runs only when both tags are non-empty. onCreate sets them to "" when the
			// intent tag is empty, so refresh then shows only the empty-data toast.
			if (!nameTag.equals("") && !nameTag2.equals("")) {
				loadTrendData(true);
				loadPieData(true);
			} else {
				Navigator.showToastResource(this, R.string.getdata_empty);
			}

			break;
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		String values;

		switch (v.getId()) {
		case R.id.cc_spand_btn:
			// Each button marks itself with login_bt_p and the other two with login_bt_n, so
			// exactly one looks selected.
			ccSpandButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_bt_p));
			warmCarSpandButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.login_bt_n));
			tripAccFuelButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_bt_n));
			driveSuggestText.setText(ccSuggest);
			unitText.setText(R.string.ranyoutrendunit_text);
			values = buildValues(dataList, REF_CC_IND);
			// With labels a,b,c and values 0,6.5,0 the path is barchart.htm?x=a,b,c&y=0,6.5,0, and
			// "1" is passed as the client's data.
			loadChart(barChartPage, "barchart.htm?x=" + dateSeries.toString()
					+ "&y=" + values, "1");
			break;
		case R.id.warm_car_spand_btn:
			ccSpandButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_bt_n));
			warmCarSpandButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.login_bt_p));
			tripAccFuelButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_bt_n));
			driveSuggestText.setText(warmSuggest);
			unitText.setText(R.string.trendunit_text);
			values = buildValues(dataList, REF_WARM_IND);
			loadChart(barChartPage, "barchart.htm?x=" + dateSeries.toString()
					+ "&y=" + values, "1");
			break;
		case R.id.trip_acc_fuel_cc_spand_btn:
			ccSpandButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_bt_n));
			warmCarSpandButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.login_bt_n));
			tripAccFuelButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_bt_p));
			driveSuggestText.setText(tripAccSuggest);
			unitText.setText(R.string.trendunit_text);
			values = buildValues(dataList, REF_TRIPACC_IND);
			loadChart(barChartPage, "barchart.htm?x=" + dateSeries.toString()
					+ "&y=" + values, "1");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.greendrivesearchtrend_activity);

		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.searchtrend);
		actionBar.setDisplayHomeAsUpEnabled(true);

		context = this;
		minFuelText = (TextView) findViewById(R.id.min_fuel);
		maxFuelText = (TextView) findViewById(R.id.max_fuel);
		driveSuggestText = (TextView) findViewById(R.id.drive_suggest);
		unitText = (TextView) findViewById(R.id.unit);
		ccSpandButton = (Button) findViewById(R.id.cc_spand_btn);
		warmCarSpandButton = (Button) findViewById(R.id.warm_car_spand_btn);
		tripAccFuelButton = (Button) findViewById(R.id.trip_acc_fuel_cc_spand_btn);


		webView = (WebView) findViewById(R.id.wv);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// endDate is today and startDate is one calendar month earlier, both formatted by
		// StringUtils; the 31 chart labels below are built separately from them.
		this.endDate = StringUtils.getToday();
		Calendar calendar=Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, -1);
        int days=31;
        Date startdate=calendar.getTime();
        this.startDate=StringUtils.formatDate(startdate);
        calendar=Calendar.getInstance();
        calendar.setTime(new Date());
		// Walks back from today one day at a time and inserts each label at the front, so the 31
		// labels run oldest to newest and end with today.
		for (int i = 0; i < days; i++) {
			Date date = calendar.getTime();
			dateSeries.insert(0, StringUtils.formatMonthDay(date) + ",");
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}

		// Removes the comma after today's label, which was the first one inserted and so ends the
		// string.
		dateSeries.delete(dateSeries.length() - 1, dateSeries.length());

		ccSpandButton.setOnClickListener(this);
		warmCarSpandButton.setOnClickListener(this);
		tripAccFuelButton.setOnClickListener(this);

		Intent intent = getIntent();
		// Only an empty-string nametag extra skips loading; otherwise both tags are shown in the
		// min and max fuel text views before the tasks start.
		if (!"".equals(intent.getExtras().getString(
				"intentextra_nametag"))) {
			nameTag = intent.getExtras().getString("intentextra_nametag");
			nameTag2 = intent.getExtras().getString(
					"intentextra_nametag2");
			minFuelText.setText(nameTag);
			maxFuelText.setText(nameTag2);

			loadTrendData(false);
			loadPieData(false);
		} else {
			nameTag = "";
			nameTag2 = "";
			Navigator.showToastResource(this, R.string.getdata_empty);
		}
	}
}
