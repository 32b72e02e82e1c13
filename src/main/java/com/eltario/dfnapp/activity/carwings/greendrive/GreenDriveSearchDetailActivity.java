/*
 * Shows the fuel breakdown of one trip as a pie chart in a WebView, with three tab-like buttons
 * that switch between overall fuel, warm-up and hard-acceleration views. onCreate binds the views,
 * enables JavaScript and, when the intent carries a name tag, starts two tasks that both receive
 * this activity. The figures, durations and summaries the tabs show are package-private fields
 * that start at 0.0, "0" or null. Each tab click recolours the three buttons, shows that tab's
 * summary and builds an argument string of slice values and caption lines for the bundled pie
 * chart page. The detail button forwards nameTag2, detailNameTag2 and msg to the detail list
 * screen.
 */
package com.eltario.dfnapp.activity.carwings.greendrive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.util.Navigator;

import java.text.DecimalFormat;

@SuppressLint({"ResourceAsColor", "JavascriptInterface"})
public class GreenDriveSearchDetailActivity extends DfnSherlockActivity implements View.OnClickListener {

    // Asset page under html/ used by every tab; it is static and not final, so one assignment
    // changes it for all instances.
    static String chartPageName = "piechart.htm";
    Context context;
    TextView tripStartTimeView;
    TextView tripFuelView;
    TextView suggestView;
    WebView webView;
    String nameTag;
    String nameTag2;
    String msg;
    // Fuel figures used as chart values; they stay 0.0 until assigned, so a tab opened before that
    // draws zero-valued slices.
    double normalFuel;
    double totalFuel;
    /**
     * 暖车浪费
     */
    double warmCarWastedFuel;
    /**
     * 急加速
     */
    double hardAccelFuel;
    /**
     * 急加速浪费
     */
    double accelWastedFuel;
    /**
     * 暖车燃油
     */
    double warmCarFuel;
    boolean refreshing;
    /**
     * 暖车
     */
    String warmCarSummary;
    /**
     * 油耗分析
     */
    String fuelAnalysisSummary;
    /**
     * 急加速
     */
    String accelFuelSummary;
    // Two-decimal pattern used only for the derived normal-use figures, e.g. 0.3 - 0.1 is
    // 0.19999999999999998 as a double but prints as "0.20"; the raw fields are inserted with
    // Double's own toString.
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    String detailNameTag2 = "";
    // Durations kept as text and placed in the first caption line of their tab; "0" until
    // assigned.
    String accelSeconds = "0";
    String warmCarSeconds = "0";
    private ActionBar actionBar;
    private Button detailButton;
    private Button fuelAnalysisButton;
    private Button accelFuelButton;
    private Button warmCarButton;

    // Loads the asset page, then installs a client built with the argument string; the argument
    // itself is not added to the loaded URL here.
    final void loadChart(String page, String jsArgument) {
        webView.loadUrl("file:///android_asset/html/" + page);
        webView.setWebViewClient(new GreenDriveDetailWebClient(this, jsArgument));
    }

    void showGettingProgress() {
        showProgress(R.string.getting);
    }

    // Both loaders write the same refreshing field, and both callers run them one after the other
    // with the same value.
    private void loadFuelData(boolean refreshing) {

        this.refreshing = refreshing;
        executeTask(new GreenDrivePieInfoTask(this));

    }

    private void loadTripData(boolean refreshing) {

        this.refreshing = refreshing;
        executeTask(new GreenDriveSuggestTask(this));

    }

    @Override
    public final boolean populateMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_bar_refresh, Menu.NONE, R.string.refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_refresh:
                // 默认点击“油耗分析”
                fuelAnalysisButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_p));
                warmCarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_n));
                accelFuelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_n));
                suggestView.setText(fuelAnalysisSummary);
                // onCreate sets nameTag to "" when its tag extra was empty, and then refresh only
                // repeats the no-data toast.
                if (!nameTag.equals("")) {
                    loadFuelData(true);
                    loadTripData(true);
                } else {
                    Navigator.showToastResource(this, R.string.getdata_empty);
                }
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.searchdrivedetail_btn:
                intent = new Intent();
                // The detail list takes nameTag2 as its tag and cuts it at its first space;
                // detailNameTag2 and msg become its mileage and fuel labels.
                intent.putExtra("intentextra_nametag", nameTag2);
                intent.putExtra("intentextra_nametag2", detailNameTag2);
                intent.putExtra("intentextra_msg", msg);
                intent.setClass(this, GreenDriveDetailListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
                break;
            // 油耗分析
            case R.id.fuel_cc_ana_btn:
                // Exactly one button gets the pressed drawable; the selected tab is held only in
                // these backgrounds, not in a field.
                fuelAnalysisButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_p));
                warmCarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_n));
                accelFuelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_n));
                suggestView.setText(fuelAnalysisSummary);
                // The string carries a data array of three slices and a span array of four caption
                // lines, each value inserted as Double text, e.g. a totalFuel of 2.5 shows as 2.5
                // in the first caption.
                loadChart(chartPageName, "piechart.htm?data=[{\"name\":\"暖车浪费\",\"value\":\"" + warmCarWastedFuel
                        + "\"},{\"name\":\"急加速浪费\",\"value\":\"" + accelWastedFuel + "\"},{\"name\":\"正常油耗\",\"value\":\""
                        + normalFuel + "\"}]&span=[{\"name\":\"总油耗：" + totalFuel + "升\"},{\"name\":\"暖车浪费：" + warmCarWastedFuel
                        + "升\"},{\"name\":\"急加速浪费：" + accelWastedFuel + "升\"},{\"name\":\"正常油耗：" + normalFuel + "升\"}]");
                break;
            // 暖车
            case R.id.warm_car_ana_btn:
                fuelAnalysisButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_n));
                warmCarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_p));
                accelFuelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_n));
                suggestView.setText(warmCarSummary);
                // The normal warm-up slice is warmCarFuel minus warmCarWastedFuel formatted to two
                // decimals, e.g. 1.2 and 0.45 give "0.75", while the wasted slice uses the raw
                // field.
                loadChart(chartPageName, "piechart.htm?data=[{\"name\":\"暖车正常油耗\",\"value\":\""
                        + decimalFormat.format(warmCarFuel - warmCarWastedFuel) + "\"},{\"name\":\"暖车浪费油耗\",\"value\":\""
                        + warmCarWastedFuel + "\"}]&span=[{\"name\":\"您的暖车时间为" + warmCarSeconds + "秒\"},{\"name\":\"暖车油耗："
                        + warmCarFuel + "升\"},{\"name\":\"暖车正常油耗：" + decimalFormat.format(warmCarFuel - warmCarWastedFuel)
                        + "升\"},{\"name\":\"暖车浪费油耗：" + warmCarWastedFuel + "升\"}]");
                break;
            // 急加速
            case R.id.trip_acc_fuel_cc_ana_btn:
                fuelAnalysisButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_n));
                warmCarButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_n));
                accelFuelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bt_p));
                suggestView.setText(accelFuelSummary);
                // Same layout as the warm-up tab, built from hardAccelFuel and accelWastedFuel,
                // with accelSeconds in the first caption.
                loadChart(chartPageName, "piechart.htm?data=[{\"name\":\"急加速正常油耗\",\"value\":\""
                        + decimalFormat.format(hardAccelFuel - accelWastedFuel) + "\"},{\"name\":\"急加速浪费油耗\",\"value\":\""
                        + accelWastedFuel + "\"}]&span=[{\"name\":\"您的急加速时间为" + accelSeconds + "秒\"},{\"name\":\"急加速油耗："
                        + hardAccelFuel + "升\"},{\"name\":\"急加速正常油耗：" + decimalFormat.format(hardAccelFuel - accelWastedFuel)
                        + "升\"},{\"name\":\"急加速浪费油耗：" + accelWastedFuel + "升\"}]");
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.greendrivesearchdetail_activity);
        actionBar = sherlockActionBar();
        actionBar.setTitle(R.string.searchdetail);
        actionBar.setDisplayHomeAsUpEnabled(true);

        context = this;
        tripStartTimeView = (TextView) findViewById(R.id.trip_start_datetime);
        tripFuelView = (TextView) findViewById(R.id.trip_fuel_cc);
        suggestView = (TextView) findViewById(R.id.drive_suggest);
        detailButton = (Button) findViewById(R.id.searchdrivedetail_btn);
        fuelAnalysisButton = (Button) findViewById(R.id.fuel_cc_ana_btn);
        warmCarButton = (Button) findViewById(R.id.warm_car_ana_btn);
        accelFuelButton = (Button) findViewById(R.id.trip_acc_fuel_cc_ana_btn);
        webView = (WebView) findViewById(R.id.wv);
        // Set once at creation, so every chart page loaded later runs with JavaScript on.
        webView.getSettings().setJavaScriptEnabled(true);
        detailButton.setOnClickListener(this);
        fuelAnalysisButton.setOnClickListener(this);
        warmCarButton.setOnClickListener(this);
        accelFuelButton.setOnClickListener(this);

        // With a non-empty tag both loads start at once; otherwise nameTag is set to "" so the
        // refresh item knows there is nothing to load.
        if (!"".equals(getIntent().getExtras().getString("intentextra_nametag"))) {
            nameTag = getIntent().getExtras().getString("intentextra_nametag");
            nameTag2 = getIntent().getExtras().getString("intentextra_nametag2");
            loadFuelData(false);
            loadTripData(false);
        } else {
            nameTag = "";
            Navigator.showToastResource(this, R.string.getdata_empty);
        }
    }
}
