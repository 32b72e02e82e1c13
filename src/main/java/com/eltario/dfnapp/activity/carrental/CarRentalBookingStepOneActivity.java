/*
 * First step of booking a rental car. The user picks a pick-up city through a store picker, picks
 * pick-up and return date-times through a date dialog followed by a time dialog, and chooses a
 * rental type. The two Calendars are the only source for the times and day count shown.
 * pickerTarget is set before each date dialog and tells onDateSet and onTimeSet which Calendar to
 * edit. Next checks that pick-up is not in the past and that the day count is at least 1. It then
 * passes the choices as a HashMap under intentextra_nametag to the price query.
 */
package com.eltario.dfnapp.activity.carrental;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 预约用车第一步：选择取车城市、取还车时间及取还车方式，然后进入价格查询选车
 * 
 */
public class CarRentalBookingStepOneActivity extends DfnSherlockActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    // 提交成功后由订单提交页面关闭
    public static DfnSherlockActivity instance;

    private ActionBar actionBar;

    private TextView getCityView;
    private TextView getTimeView;
    private TextView rtnTimeView;
    private TextView rentalDaysView;
    private RadioGroup rentTypeGroup;
    private Button nextButton;

    // 取车城市
    private String getCity = "";
    // 取车城市显示名
    private String getCityDisplayName = "";

    // 取车时间、还车时间
    private final Calendar getTime = Calendar.getInstance();
    private final Calendar rtnTime = Calendar.getInstance();

    // 正在选择的时间 1：取车时间 2：还车时间
    private int pickerTarget;

    @Override
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return true;
    }

    /**
     * 门店选择返回，取其所在城市
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only result code 26 is read. The returned map's CITYNAME fills both the city sent onward
        // and the shown text. Any other code, or no data, leaves the previous city as it was.
        if (data != null && resultCode == 26) {
            HashMap bundle = (HashMap) data.getExtras().getSerializable("intentextra_nametag");
            this.getCity = bundle.get("CITYNAME").toString();
            this.getCityDisplayName = bundle.get("CITYNAME").toString();
            this.getCityView.setText(this.getCityDisplayName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取车城市
            case R.id.getcarcity:
                Intent intent = new Intent();
                // Passes the currently shown city name to the store picker; the picker's choice is
                // handled in onActivityResult.
                intent.putExtra("intentextra_nametag", this.getCityDisplayName);
                Navigator.openCarRentalDlrPickUp(this, intent);
                break;

            case R.id.gettime:
                showDatePicker(1, this.getTime);
                break;

            case R.id.rtntime:
                showDatePicker(2, this.rtnTime);
                break;

            // 进入价格查询选车
            case R.id.next_btn:
                // Compared with the clock at tap time. The default pick-up two hours ahead
                // therefore fails this check if the screen is left open for more than two hours.
                if (this.getTime.getTime().before(new Date())) {
                    Navigator.showToast(this, "取车时间不能早于当前时间");
                    break;
                }
                // Uses the same argument order as showTimes, return time first, so this check
                // matches the day count the user sees.
                if (StringUtils.daysBetween(this.rtnTime.getTime(), this.getTime.getTime()) < 1) {
                    Navigator.showToast(this, "还车时间至少晚于取车时间1天");
                    break;
                }

                HashMap putMap = new HashMap();
                // Both times are sent as strings from StringUtils.formatDateMinute.
                putMap.put("GETTIME", StringUtils.formatDateMinute(this.getTime.getTime()));
                putMap.put("RTNTIME", StringUtils.formatDateMinute(this.rtnTime.getTime()));
                // 1：可预订流程
                putMap.put("FLAG", 1);
                putMap.put("GETCITY", this.getCity);
                putMap.put("GETCITYDISPLAYNAME", this.getCityDisplayName);
                // Checking the second radio button gives "2". Any other state gives "1", including
                // none checked, which returns -1.
                putMap.put("RENTTYPE", this.rentTypeGroup.getCheckedRadioButtonId() == R.id.renttype_two ? "2" : "1");

                Intent priceIntent = new Intent();
                priceIntent.putExtra("intentextra_nametag", putMap);
                Navigator.openCarRentalPriceQuery(this, priceIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Records which Calendar the dialogs will edit, then opens the date dialog on that Calendar's
     * current date. Calendar months and the dialog's months both start at 0, so no conversion is
     * needed.
     */
    private void showDatePicker(int target, Calendar time) {
        this.pickerTarget = target;
        new DatePickerDialog(this, this, time.get(Calendar.YEAR), time.get(Calendar.MONTH),
                time.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // pickerTarget 1 edits the pick-up time and any other value edits the return time, the
        // same rule onTimeSet uses.
        Calendar time = (this.pickerTarget == 1) ? this.getTime : this.rtnTime;
        // set(year, month, day) keeps the hour and minute, so the time dialog opens on the
        // previously chosen time.
        time.set(year, monthOfYear, dayOfMonth);
        // 日期选好后再选时刻
        new TimePickerDialog(this, this, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar time = (this.pickerTarget == 1) ? this.getTime : this.rtnTime;
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        // The labels refresh only here. If the time dialog is cancelled, the new date is already
        // in the Calendar and is used by Next, but it is not yet shown.
        showTimes();
    }

    /**
     * 显示取还车时间及用车天数
     */
    private void showTimes() {
        this.getTimeView.setText(StringUtils.formatDateMinute(this.getTime.getTime()));
        this.rtnTimeView.setText(StringUtils.formatDateMinute(this.rtnTime.getTime()));
        // Recomputed whenever either time changes, from StringUtils.daysBetween with the return
        // time first.
        int days = StringUtils.daysBetween(this.rtnTime.getTime(), this.getTime.getTime());
        this.rentalDaysView.setText(days + "天");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.actionBar = this.sherlockActionBar();

        this.setContentView(R.layout.carrentalbookingone_activity);
        this.actionBar.setTitle("预约用车");
        this.actionBar.setDisplayHomeAsUpEnabled(true);

        // Each new instance overwrites this, so it always refers to the most recently created one.
        instance = this;

        this.getCityView = (TextView) this.findViewById(R.id.getcarcity);
        this.getTimeView = (TextView) this.findViewById(R.id.gettime);
        this.rtnTimeView = (TextView) this.findViewById(R.id.rtntime);
        this.rentalDaysView = (TextView) this.findViewById(R.id.carrentaldays);
        this.rentTypeGroup = (RadioGroup) this.findViewById(R.id.renttype_group);
        this.nextButton = (Button) this.findViewById(R.id.next_btn);

        this.getCityView.setOnClickListener(this);
        this.getTimeView.setOnClickListener(this);
        this.rtnTimeView.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);

        // 默认两小时后取车，用车两天，与价格查询入口一致
        this.getTime.setTime(new Date());
        // Adding 2 to HOUR_OF_DAY relies on Calendar rolling values over. For example, at 23:30
        // the hour becomes 25, which resolves to 01:30 the next day.
        this.getTime.set(Calendar.HOUR_OF_DAY, this.getTime.get(Calendar.HOUR_OF_DAY) + 2);
        // The return time starts as a copy of the pick-up instant and then moves two days ahead.
        // For example, pick-up on 31 Jan at 10:00 gives return on 2 Feb at 10:00, because DATE 33
        // rolls over into February.
        this.rtnTime.setTime(this.getTime.getTime());
        this.rtnTime.set(Calendar.DATE, this.rtnTime.get(Calendar.DATE) + 2);
        // Fills the labels so the defaults are visible before any dialog is used.
        showTimes();
    }
}
