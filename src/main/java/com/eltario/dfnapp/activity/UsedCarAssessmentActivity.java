/*
 * Collects a used car assessment booking: customer name, phone, VIN, mileage, expected price,
 * insurance end date, booking date and time, and a dealer. onCreate fills defaults from the
 * personal info map held by application and picks a dealer. The date and time views open picker
 * dialogs through onCreateDialog. The search button opens a dealer list whose choice comes back
 * through onActivityResult. The save button validates the fields and hands a filled map to
 * ReservationTask.
 */
package com.eltario.dfnapp.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class UsedCarAssessmentActivity extends DfnSherlockActivity implements View.OnClickListener
{
	Context context;

	/**
	 * 预约信息
	 */
	// 客户姓名
	private TextView customerNameView;
	// 联系电话
	EditText phoneEdit;
	// VIN
	private TextView vinView;
	// 里程数
	EditText mileageEdit;
	// 期望价格
	EditText expectPriceEdit;
	// 保险到期 日期
	DatePickerDialog.OnDateSetListener insureEndDateListener = new AssessmentFirstDateListener(this);
	TextView insureEndDateView;

	/**
	 * These fields seed both date pickers. month holds 1 to 12, so onCreateDialog subtracts 1 for
	 * DatePickerDialog, which counts months from 0.
	 */
	int year;
	int month;
	int day;

	// 预约日期
	TextView bookingDateView;
	/**
	 * The listener objects are built as field initializers, before onCreate runs, and each one
	 * holds this activity.
	 */
	DatePickerDialog.OnDateSetListener bookingDateListener = new AssessmentSecondDateListener(this);

	// 预约时间
	TextView bookingTimeView;
	TimePickerDialog.OnTimeSetListener bookingTimeListener = new AssessmentTimeSetListener(this);;

	/**
	 * These fields seed the booking time picker in 24-hour form.
	 */
	int hour;
	int minute;

	// 预约的经销商名称
	private TextView dlrCodeView;
	private TextView dlrNameView;
	// 条件查询经销商按钮
	private Button searchDlrButton;
	// 保存按钮
	private Button saveButton;
	
	private ActionBar actionBar;

	@Override
	public final boolean populateMenu(Menu menu) {
		return super.populateMenu(menu);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				break;
			}
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		// Only resultCode is consulted and requestCode is ignored. A result with no data leaves
		// the current dealer unchanged.
		if (intent == null)
		{
			return;
		}
		switch (resultCode)
		{
		// 预约的经销商
		case 21:
		{
			// Result code 21 carries a serializable HashMap under intentextra_nametag.
			// DLR_SHORT_NAME and DLR_CODE must both be present, since toString is called on each.
			final HashMap selectDealerHashMap = (HashMap) intent.getExtras().getSerializable("intentextra_nametag");
			final String dlrName = selectDealerHashMap.get("DLR_SHORT_NAME").toString();
			final String dlrCode = selectDealerHashMap.get("DLR_CODE").toString();
			dlrNameView.setText(dlrName);
			dlrCodeView.setText(dlrCode);
			break;
		}
		}
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
			// Dialog ids 3, 4 and 5 here must match the cases in onCreateDialog.
			case R.id.buinsureenddate:
			{
				// 保险到期 日期
				showDialog(3);
				break;
			}
			case R.id.bookingdate:
			{
				// 预约日期
				showDialog(4);
				break;
			}
			case R.id.bookingtime:
			{
				// 预约时间
				showDialog(5);
				break;
			}
			case R.id.searchdlr:
			{
				Navigator.openDlrIndexable(this);
				break;
			}
			case R.id.save_btn:
			{
				// The checks run in order and stop at the first blank field, showing one toast.
				// Expected price and insurance end date are not checked.
				String text = customerNameView.getText().toString();
				if (StringUtils.isBlank(text))
				{
					Navigator.showToastResource(this, R.string.custnameemptyerror);
					break;
				}
				text = phoneEdit.getText().toString();
				if (StringUtils.isBlank(text))
				{
					Navigator.showToastResource(this, R.string.connecttel_emptyerror);
					break;
				}
				text = vinView.getText().toString();
				if (StringUtils.isBlank(text))
				{
					Navigator.showToastResource(this, R.string.vinemptyerror);
					break;
				}
				text = mileageEdit.getText().toString();
				if (StringUtils.isBlank(text))
				{
					Navigator.showToastResource(this, R.string.mileageemptyerror);
					break;
				}
				text = dlrNameView.getText().toString();
				if (StringUtils.isBlank(text))
				{
					Navigator.showToastResource(this, R.string.dlremptyerror);
					break;
				}
				String date = bookingDateView.getText().toString();
				// The time text starts with a space, so joining date and time gives the form
				// yyyy-MM-dd HH:mm for isNotFuture to inspect. When it reports true, nothing is
				// saved.
				date = new StringBuilder(date).append(bookingTimeView.getText().toString()).toString();
				if (StringUtils.isNotFuture(date))
				{
					Navigator.showToastResource(this, R.string.excepttimebeforetodayerror);
					break;
				}
				
				// 获取信息表中所有信息
				HashMap dataMap = application.getPersonalInfo();
				// The values are put into the map that application.getPersonalInfo returns, and
				// that whole map, with its other keys, goes to ReservationTask.
				dataMap.put("CUST_NAME", customerNameView.getText().toString());
				dataMap.put("PHONE", phoneEdit.getText().toString());
				dataMap.put("VIN", vinView.getText().toString());
				dataMap.put("MILE_AGE", mileageEdit.getText().toString());
				dataMap.put("EXPECT_PRICE", expectPriceEdit.getText().toString());
				dataMap.put("BUSS_INSURE_END_DATE", insureEndDateView.getText().toString());
				// RESERVE_TIME uses the same date-plus-time join that was checked above.
				dataMap.put("RESERVE_TIME", new StringBuilder(bookingDateView.getText().toString())
					.append(bookingTimeView.getText().toString()).toString());
				dataMap.put("DLR_CODE", dlrCodeView.getText().toString());
				executeTask(new ReservationTask(this, dataMap));
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.usedcarassessment_activity);
		
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.usedcarassessment_leble);
		actionBar.setDisplayHomeAsUpEnabled(true);
		context = this;
		// 获取控件
		this.customerNameView = (TextView) this.findViewById(R.id.customername);
		this.phoneEdit = (EditText) this.findViewById(R.id.connenttel);
		// The text watchers on phone, mileage and expected price are each constructed with this
		// activity.
		this.phoneEdit.addTextChangedListener(new ContactPhoneTextWatcher(this));
		
		this.vinView = (TextView) this.findViewById(R.id.vin);
		
		this.mileageEdit = (EditText) this.findViewById(R.id.mileage);
		this.mileageEdit.addTextChangedListener(new MileageTextWatcher(this));
		
		this.expectPriceEdit = (EditText) this.findViewById(R.id.expectprice);
		this.expectPriceEdit.addTextChangedListener(new ExpectPriceTextWatcher(this));
		
		// 默认日期为当前时间的一天后
		Calendar calender = new GregorianCalendar();
		Date date = new Date();
		calender.setTime(date);

		// 获取年月日时分
		calender.add(Calendar.DAY_OF_YEAR, 1);
		// The calendar was moved forward one day first, so each default date is tomorrow and the
		// time is the current hour and minute. The day rolls over at month or year end, so day 31
		// of month 12 gives day 1 of month 1 of the next year.
		this.year = calender.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added; a raw value of 2 is stored as 3 and shown
		// below as 03.
		this.month = calender.get(Calendar.MONTH) + 1;
		this.day = calender.get(Calendar.DAY_OF_MONTH);

		this.hour = calender.get(Calendar.HOUR_OF_DAY);
		this.minute = calender.get(Calendar.MINUTE);
		
		this.insureEndDateView = (TextView) this.findViewById(R.id.buinsureenddate);
		// Month and day are padded to two digits, giving the form yyyy-MM-dd.
		this.insureEndDateView.setText(new StringBuilder().append(this.year)
				.append("-")
				.append((this.month < 10) ? ("0" + this.month) : this.month)
				.append("-")
				.append((this.day < 10) ? ("0" + this.day) : this.day).toString());

		// 预约日期 时间
		this.bookingDateView = (TextView) this.findViewById(R.id.bookingdate);
		this.bookingDateView.setText(new StringBuilder().append(this.year).append("-")
				.append((this.month < 10) ? ("0" + this.month) : this.month)
				.append("-")
				.append((this.day < 10) ? ("0" + this.day) : this.day).toString());

		this.bookingTimeView = (TextView) this.findViewById(R.id.bookingtime);
		// The leading space separates time from date when the two texts are joined on save. Hour
		// and minute are padded, so 9 and 5 show as 09:05.
		this.bookingTimeView.setText(new StringBuilder().append(" ")
				.append(this.hour < 10 ? ("0" + this.hour) : this.hour).append(":")
				.append(this.minute < 10 ? ("0" + this.minute) : this.minute).toString());
		
		// 预约经销商
		this.dlrCodeView = (TextView) this.findViewById(R.id.dlr_code);
		this.dlrNameView = (TextView) this.findViewById(R.id.dlr);
		// 条件搜索经销商按钮
		this.searchDlrButton = (Button) this.findViewById(R.id.searchdlr);

		// 获取信息表中所有信息
		@SuppressWarnings("rawtypes")
		HashMap dataMap = application.getPersonalInfo();
		// 取出申请
		this.customerNameView.setText(dataMap.get("CUST_NAME").toString());
		this.phoneEdit.setText(dataMap.get("PHONE").toString());
		this.vinView.setText(dataMap.get("VIN").toString());
		// Every key read from the personal info map must exist, because toString is called on each
		// value.
		final String saleDealerCode = dataMap.get("SALE_DLR_CODE").toString();
		final String saleDealerName = dataMap.get("SALE_DLR_NAME").toString();
		final String memberDealerCode = dataMap.get("MEMBER_DLR_CODE").toString();
		final String memberDealerName = dataMap.get("MEMBER_DLR_NAME").toString();
		// 根据销售经销商和会员经销商确定预约经销商
		if ((!StringUtils.isBlank(saleDealerName)) && (!StringUtils.isBlank(memberDealerName)))
		{
			// 优先取member经销商
			this.dlrCodeView.setText(memberDealerCode);
			// A non-blank member dealer name wins whether or not a sale dealer name exists, so the
			// first two branches give the same result. The sale dealer is used only when the
			// member name is blank.
			this.dlrNameView.setText(memberDealerName);
		}
		else if ((StringUtils.isBlank(saleDealerName)) && (!StringUtils.isBlank(memberDealerName)))
		{
			this.dlrCodeView.setText(memberDealerCode);
			this.dlrNameView.setText(memberDealerName);
		}
		else if ((!StringUtils.isBlank(saleDealerName)) && (StringUtils.isBlank(memberDealerName)))
		{
			this.dlrCodeView.setText(saleDealerCode);
			this.dlrNameView.setText(saleDealerName);
		}
		else
		{
			// With both names blank the dealer text is empty, and the save check fails with
			// dlremptyerror until a dealer is picked.
			this.dlrCodeView.setText("");
			this.dlrNameView.setText("");
		}

		// 保存按钮
		this.saveButton = (Button) this.findViewById(R.id.save_btn);
		
		// 监听器的设置
		// 保险止期日期监听器
		this.insureEndDateView.setOnClickListener(this);
		// 预约日期监听器
		this.bookingDateView.setOnClickListener(this);
		// 预约时间监听器
		this.bookingTimeView.setOnClickListener(this);
		// 查询经销商按钮
		this.searchDlrButton.setOnClickListener(this);
		// 保存按钮的监听器
		this.saveButton.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Android calls this only the first time each id is shown and reuses that dialog
		// afterward, so later changes to year, month, day, hour or minute do not reseed an
		// existing picker. An unknown id yields null.
		Dialog dialog = null;
		switch (id)
		{
			case 3:
			{
				dialog = new DatePickerDialog(this, insureEndDateListener, this.year, this.month - 1, this.day);
				break;
			}
			case 4:
			{
				dialog = new DatePickerDialog(this, bookingDateListener, this.year, this.month - 1, this.day);
				break;
			}
			case 5:
			{
				// The final argument true selects a 24-hour picker.
				dialog = new TimePickerDialog(this, bookingTimeListener, this.hour, this.minute, true);
				break;
			}
		}
		return dialog;
	}
}
