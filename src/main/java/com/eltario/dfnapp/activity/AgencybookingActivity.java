/*
 * A form for submitting an agency booking. onCreate fills in the name, phone and dealer from the
 * application's personal info, using the member dealer when the user is verified and the sales
 * dealer otherwise. It sets the expected date to tomorrow, disables the service-type spinner and
 * starts LoadCommissionTask. Tapping the date opens date dialog 3, picking a service type shows
 * its charge and fee, and saving checks the fields in order before SubmitBookingTask receives the
 * assembled params map.
 */
package com.eltario.dfnapp.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.ServiceTypeItem;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class AgencybookingActivity extends DfnSherlockActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private ActionBar actionBar;

	private EditText customerNameEdit;
	private EditText connectTelEdit;
	TextView dlrNameView;
	TextView dlrCodeView;
	TextView expectTimeView;
	private TextView commissionChargeView;
	private TextView commissionBusinessFeeView;
	EditText remarkEdit;
	/**
	 * month is 1-based here, while DatePickerDialog takes a 0-based month, so onCreateDialog
	 * subtracts 1.
	 */
	int year;
	int month;
	int day;

	private Button saveButton;
	private InputMethodManager inputMethodManager;
	Context context;
	/**
	 * The submitted date uses StringUtils.formatDateParts, while expectTimeView shows the unpadded
	 * year-month-day text.
	 */
	String expectFinishDate;

	Spinner serviceTypeSpinner;

	@Override
	public final boolean populateMenu(Menu menu) {
		return super.populateMenu(menu);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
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
		switch (v.getId()) {
		case R.id.save_btn:
			// The checks run in order, and the first failure shows its toast and stops the save.
			if (StringUtils.isBlank(customerNameEdit.getText().toString())) {
				Navigator.showToastResource(context,
						R.string.custnameemptyerror);
				break;
			}

			if (StringUtils.isBlank(connectTelEdit.getText().toString())) {
				Navigator.showToastResource(this,
						R.string.connecttel_emptyerror);
				break;
			}

			// A spinner with no items returns null here.
			if (serviceTypeSpinner.getSelectedItem() == null) {
				Navigator.showToastResource(this,
						R.string.commissiontypeemptyerror);
				break;
			}

			// The test reads the displayed date text, not expectFinishDate.
			if (StringUtils
					.isNotFuture(expectTimeView.getText().toString())) {
				Navigator.showToastResource(this,
						R.string.excepttimebeforetodayerror);
				break;
			}

			HashMap memberInfo = application.getPersonalInfo();

			// toString is called on each value, so IC_CARD_NO and MEMBER_CODE must be present in
			// the personal info.
			String icCardNo = memberInfo.get("IC_CARD_NO").toString();
			String memberNo = memberInfo.get("MEMBER_CODE").toString();
			String connTel = connectTelEdit.getText().toString();
			// The formatted field is sent, not the displayed text.
			String expectTime = expectFinishDate;
			String dlrCode = dlrCodeView.getText().toString();
			String linkMan = customerNameEdit.getText().toString();
			String remark = remarkEdit.getText().toString();
			// Items in the spinner are expected to be ServiceTypeItem instances.
			ServiceTypeItem item = (ServiceTypeItem) serviceTypeSpinner
					.getSelectedItem();
			String serviceTypeCode = item.getTypeCode();
			String serviceTypeAlias = item.getTypeName();
			HashMap params = new HashMap();
			params.put("IC_CARD_NO", icCardNo);
			params.put("MEMBER_NO", memberNo);
			params.put("LINK_TEL", connTel);
			params.put("EXPECT_FINISH_DATE", expectTime);
			params.put("AGENT_DLR_CODE", dlrCode);
			params.put("LINK_MAN", linkMan);
			params.put("REMARK", remark);
			params.put("AGENT_TYPE_CODE", serviceTypeCode);
			params.put("AGENT_NAME", serviceTypeAlias);

			executeTask(new SubmitBookingTask(this, params));

			break;
		case R.id.expecttime:
			showDialog(3);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.agencybooking_activity);

		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.agencybooking_text);
		actionBar.setDisplayHomeAsUpEnabled(true);

		context = this;
		inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		customerNameEdit = (EditText) findViewById(R.id.customername);
		connectTelEdit = (EditText) findViewById(R.id.connenttel);
		dlrNameView = (TextView) findViewById(R.id.dlr);
		dlrCodeView = (TextView) findViewById(R.id.dlr_code);

		// Tomorrow is computed with the Calendar API, so month and year roll over: on a year's
		// last day, adding a day gives MONTH 0, and the text becomes year+1 followed by "-1-1".
		Calendar currentTime = new GregorianCalendar();
		currentTime.setTime(new Date());
		currentTime.add(Calendar.DAY_OF_YEAR, 1);
		year = currentTime.get(Calendar.YEAR);
		month = (currentTime.get(Calendar.MONTH) + 1);
		day = currentTime.get(Calendar.DAY_OF_MONTH);
		expectTimeView = (TextView) findViewById(R.id.expecttime);
		expectTimeView.setText(String.valueOf(year) + "-" + month + "-"
				+ day);
		expectFinishDate = StringUtils.formatDateParts(year,
				month, day);
		expectTimeView.setOnClickListener(this);
		remarkEdit = (EditText) findViewById(R.id.remark);
		remarkEdit.addTextChangedListener(new RemarkLengthWatcher(this));
		serviceTypeSpinner = (Spinner) findViewById(R.id.servicetype);
		serviceTypeSpinner.setOnItemSelectedListener(this);
		serviceTypeSpinner.setEnabled(false);
		commissionChargeView = (TextView) findViewById(R.id.commission_charge);
		commissionBusinessFeeView = (TextView) findViewById(R.id.commission_business_fee);
		saveButton = (Button) findViewById(R.id.save_btn);
		saveButton.setOnClickListener(this);

		HashMap memberInfo = application.getPersonalInfo();

		customerNameEdit.setText(memberInfo.get("CUST_NAME").toString());
		connectTelEdit.setText(memberInfo.get("PHONE").toString());

		// The dealer comes from the MEMBER_DLR_* keys when the user is verified and from the
		// SALE_DLR_* keys otherwise, and is read with toString as well.
		if (application.checkUserVerified()) {
			dlrNameView.setText(memberInfo.get("MEMBER_DLR_NAME")
					.toString());
			dlrCodeView.setText(memberInfo.get("MEMBER_DLR_CODE")
					.toString());
		} else {
			dlrNameView.setText(memberInfo.get("SALE_DLR_NAME")
					.toString());
			dlrCodeView.setText(memberInfo.get("SALE_DLR_CODE")
					.toString());
		}

		// The task receives the same personal-info map.
		executeTask(new LoadCommissionTask(this, memberInfo));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 3 matches showDialog(3) in onClick. The activity creates the dialog once and reuses
		// it on later taps, with the date set at creation time.
		case 3:
			dialog = new DatePickerDialog(this, dateSetListener, year,
					month - 1, day);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * The field initializer runs before onCreate, and the listener receives this activity.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The keyboard is hidden whenever a type is picked.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

		String yuan = getResources().getString(R.string.yuan);
		ServiceTypeItem serviceTypeItem = (ServiceTypeItem) serviceTypeSpinner
				.getSelectedItem();
		// The currency suffix from resources is appended to both amounts.
		commissionChargeView.setText(serviceTypeItem.getCommissionCharge() + yuan);
		commissionBusinessFeeView.setText(serviceTypeItem.getBusinessFee() + yuan);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
