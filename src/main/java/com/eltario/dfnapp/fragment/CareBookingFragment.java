/*
 * Collects a maintenance booking from the user and hands it to BookingSubmitTask. initViews fills
 * name, plate, phone and dealer from the application's personal info and loads the mileage
 * choices, and bindListeners routes the buttons to onClick. The dealer and booking-time pickers
 * are started for a result, and onActivityResult writes what they return back into the dealer and
 * time views. On save, onClick checks the fields in a fixed order, copies them into the
 * personal-info map and runs the submit task, which reports progress and the result on this
 * fragment.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DlrBookingTimeActivity;
import com.eltario.dfnapp.activity.DlrIndexableActivity;
import com.eltario.dfnapp.activity.MileagePriceActivity;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.HashMap;

/**
 * <p>
 * <strong>车辆保养--立即预约</strong>
 */
public final class CareBookingFragment extends BaseFragment implements
		OnClickListener, OnItemSelectedListener {
	private TextView bookingTimeView;
	private TextView customerNameView;
	private EditText carNoEdit;
	private EditText phoneEdit;
	/**
	 * Package-private because RemarkTextWatcher reads its selection and rewrites its text.
	 */
	EditText remarkEdit;
	private TextView dlrCodeView;
	private TextView dlrNameView;
	private Spinner mileageSpinner;

	private Button searchTimeButton;
	private Button viewPriceButton;
	private Button searchDlrButton;
	private Button saveButton;

	public CareBookingFragment() {
		super();
	}

	public CareBookingFragment(DfnApplication application,
			Activity activity, Context context) {
		super(application, activity, context);
	}

	@Override
	protected void initViews() {
		customerNameView = (TextView) rootView.findViewById(R.id.customername);
		carNoEdit = (EditText) rootView.findViewById(R.id.carno);
		phoneEdit = (EditText) rootView.findViewById(R.id.connenttel);
		remarkEdit = (EditText) rootView.findViewById(R.id.et_remark);
		// The watcher holds this fragment and limits the remark to 50 characters.
		remarkEdit.addTextChangedListener(new RemarkTextWatcher(this));
		dlrCodeView = (TextView) rootView
				.findViewById(R.id.dlr_code_tv);
		dlrNameView = (TextView) rootView.findViewById(R.id.dlr);
		mileageSpinner = (Spinner) rootView.findViewById(R.id.caremileage);
		// 初始化里程数下拉列表
		ArrayAdapter<CharSequence> mileageAdapter = ArrayAdapter
				.createFromResource(context, R.array.caremileage_array,
						android.R.layout.simple_spinner_item);
		mileageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mileageSpinner.setAdapter(mileageAdapter);

		// 绑定普通控件
		searchTimeButton = (Button) rootView
				.findViewById(R.id.search_bookingtime);
		bookingTimeView = (TextView) rootView
				.findViewById(R.id.bookingtime);
		viewPriceButton = (Button) rootView.findViewById(R.id.view_price);
		searchDlrButton = (Button) rootView.findViewById(R.id.searchdlr);

		// Every key read below must be present with a non-null value, because toString is called
		// on each lookup directly.
		HashMap<String, Object> userInfo = application.getPersonalInfo();
		customerNameView.setText((userInfo.get("CUST_NAME").toString()));
		carNoEdit.setText(userInfo.get("CAR_LICENSE_NO").toString());
		phoneEdit.setText((userInfo.get("PHONE").toString()));

		// 经销商优先取会员经销商，其次取销售经销商
		String saleDlrCode = userInfo.get("SALE_DLR_CODE").toString();
		String saleDlrName = userInfo.get("SALE_DLR_NAME").toString();
		String memberDlrCode = userInfo.get("MEMBER_DLR_CODE").toString();
		String memberDlrName = userInfo.get("MEMBER_DLR_NAME").toString();

		// The member dealer wins whenever its name is not blank. The sale dealer is used only when
		// the member name is blank and the sale name is not, and with both blank the views are
		// cleared. For example, a sale name with a blank member name shows the sale code and name.
		if (!StringUtils.isBlank(saleDlrName) && !StringUtils.isBlank(memberDlrName)) {
			dlrCodeView.setText(memberDlrCode);
			dlrNameView.setText(memberDlrName);
		} else if (StringUtils.isBlank(saleDlrName) && !StringUtils.isBlank(memberDlrName)) {
			dlrCodeView.setText(memberDlrCode);
			dlrNameView.setText(memberDlrName);
		} else if (!StringUtils.isBlank(saleDlrName) && StringUtils.isBlank(memberDlrName)) {
			dlrCodeView.setText(saleDlrCode);
			dlrNameView.setText(saleDlrName);
		} else {
			dlrCodeView.setText("");
			dlrNameView.setText("");
		}

		// 提交按钮
		saveButton = (Button) findView(R.id.save_btn);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void bindListeners() {
		searchTimeButton.setOnClickListener(this);
		mileageSpinner.setOnItemSelectedListener(this);
		viewPriceButton.setOnClickListener(this);
		searchDlrButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart by resultCode, not requestCode, because both pickers are started
		// with request code 0; a null intent changes nothing.
		if (data != null) {
			switch (resultCode) {
			case 21: // 选择经销商
				// The dealer picker returns a serialized map keyed DLR_SHORT_NAME and DLR_CODE,
				// while the time picker returns a plain string under the same extra name.
				HashMap<String, Object> res = (HashMap<String, Object>) data
						.getExtras().getSerializable(
								"intentextra_nametag");
				String bookingDlrName = res.get("DLR_SHORT_NAME").toString();
				String bookingDlrCode = res.get("DLR_CODE").toString();
				dlrNameView.setText(bookingDlrName);
				dlrCodeView.setText(bookingDlrCode);
				break;

			case 20: // 选择预约时间
				String bookingTime = data.getExtras().getString(
						"intentextra_nametag");
				bookingTimeView.setText(bookingTime);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:// 申请保养
			// Checks run in this order and stop at the first failure with its own toast: name,
			// plate present, plate format, phone, dealer, booking time, then mileage, where
			// position 0 counts as nothing chosen.
			if (StringUtils.isBlank(customerNameView.getText().toString())) {
				Navigator.showToastResource(this.context, R.string.custnameemptyerror);
				break;
			} else if (StringUtils.isBlank(carNoEdit.getText().toString())) {
				Navigator.showToastResource(this.context, R.string.carnumemptyerror);
				break;
			} else if (!StringUtils.isValidCode(carNoEdit.getText().toString())) {
				Navigator.showToastResource(this.context, R.string.carnumillegalerror);
				break;
			} else if (StringUtils.isBlank(phoneEdit.getText().toString())) {
				Navigator.showToastResource(this.context, R.string.connecttel_emptyerror);
				break;
			} else if (StringUtils.isBlank(dlrNameView.getText().toString())) {
				Navigator.showToastResource(this.context, R.string.carebooking_dlr_emptyerror);
				break;
			} else if (StringUtils.isBlank(bookingTimeView.getText().toString())) {
				Navigator.showToastResource(this.context, R.string.bookingtimeemptyerror);
				break;
			} else if (mileageSpinner.getSelectedItemPosition() == 0) {
				Navigator.showToastResource(this.context, R.string.caremileageemptyerror);
				break;
			}

			// The booking fields are put into the map returned by getPersonalInfo, so the
			// personal-info entries go into the request along with them.
			HashMap<String, Object> userInfo = this.application
					.getPersonalInfo();
			userInfo.put("DLR_CODE", dlrCodeView.getText().toString());
			userInfo.put("CAR_NO", carNoEdit.getText().toString());
			// FAULT_DESC joins the mileage text and the remark with a comma. Mileage item M with
			// remark abc gives M,abc, and an empty remark still leaves the trailing comma.
			userInfo.put(
					"FAULT_DESC",
					new StringBuilder(mileageSpinner.getSelectedItem()
							.toString()).append(",")
							.append(this.remarkEdit.getText().toString())
							.toString());
			userInfo.put("BOOKING_TYPE", 1);
			userInfo.put("RESERVE_MAN", customerNameView.getText().toString());
			userInfo.put("RESERVE_TEL", phoneEdit.getText().toString());
			userInfo.put("PRE_COME_DATE", bookingTimeView.getText().toString());

			// 数据提交
			this.executeTask(new BookingSubmitTask(this, userInfo));
			break;

		case R.id.searchdlr:// 经销商查询
			Intent searchDlrIntent = new Intent();
			searchDlrIntent.setClass(this.context,
					DlrIndexableActivity.class);
			this.startActivityForResult(searchDlrIntent, 0);
			activity.overridePendingTransition(R.anim.swip_in,
					R.anim.swip_stay);
			break;

		case R.id.search_bookingtime:// 预约时间查询
			Intent searchTimeIntent = new Intent();
			// The time picker receives the current dealer code, which is blank if no dealer has
			// been set, plus the value 1 as its second extra.
			searchTimeIntent.putExtra("intentextra_nametag", dlrCodeView
					.getText().toString());
			searchTimeIntent.putExtra("intentextra_nametag2", 1);
			searchTimeIntent
					.setClass(this.context, DlrBookingTimeActivity.class);
			this.startActivityForResult(searchTimeIntent, 0);
			activity.overridePendingTransition(R.anim.swip_in,
					R.anim.swip_stay);
			break;

		case R.id.view_price:// 查看价格
			// For the ArrayAdapter used here an item's id equals its position, so this is the same
			// not-chosen check as position 0.
			if (mileageSpinner.getSelectedItemId() == 0) {
				Navigator.showToastResource(this.context, R.string.caremileageemptyerror);
				break;
			}
			String mileageCode = "";
			// Positions 1 to 5 map to codes A to E, so position 3, for example, sends C; any other
			// position sends an empty code.
			switch (mileageSpinner.getSelectedItemPosition()) {
			case 1:
				mileageCode = "A";
				break;
			case 2:
				mileageCode = "B";
				break;
			case 3:
				mileageCode = "C";
				break;
			case 4:
				mileageCode = "D";
				break;
			case 5:
				mileageCode = "E";
				break;
			default:
				mileageCode = "";
				break;
			}
			Intent viewPriceIntent = new Intent();
			viewPriceIntent.putExtra("intentextra_nametag", mileageCode);
			viewPriceIntent.setClass(context, MileagePriceActivity.class);
			((Activity) context).startActivityForResult(viewPriceIntent, 0);
			((Activity) context).overridePendingTransition(R.anim.swip_in,
					R.anim.swip_stay);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.carebooking_activity, container,
				false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
