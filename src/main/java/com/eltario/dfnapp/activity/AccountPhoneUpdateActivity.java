/*
 * Lets the user replace a phone number after confirming a code. onCreate reads the map passed
 * under "intentextra_nametag" for the current phone, the customer number and a flag that picks the
 * label. Asking for a code checks the number, disables the button, starts a 180-second countdown
 * on a daemon Timer with CountdownTask, picks the expected code locally and runs
 * SendVerifyCodeTask. Saving compares the typed code with that value before UpdatePhoneTask runs.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.log.Logger;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Timer;

public class AccountPhoneUpdateActivity extends DfnSherlockActivity implements
		View.OnClickListener {

	private ActionBar actionBar;
	EditText phoneEdit;
	Button getVerifyCodeButton;
	private Button saveButton;
	private EditText verifyCodeEdit;
	/**
	 * Held only in memory; it is zero until a code is requested.
	 */
	long expectedVerifyCode;
	Context context;
	private HashMap extras = new HashMap();
	private String phoneNumber;
	private TextView tipLabelView;
	int flag = 0; // 1：联系人手机号码，其他：用户手机号码
	String custNo;
	String smsContent;
	private Timer timer;
	private CountdownTask countdownTask;
	int countdownSeconds;

	final Handler handler = new CountdownHandler(this);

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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save_btn:

			// An empty code is rejected before parsing.
			if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
				Navigator.showToastResource(this, R.string.verifycodeemptyerror);
				break;
			}

			try {
				// Input that is not a number throws NumberFormatException and gets the same toast
				// as a mismatch. Leading zeros are ignored: typing "0123" parses to 123 and
				// matches an expected 123.
				if (expectedVerifyCode != Long.parseLong(verifyCodeEdit
						.getText().toString())) {
					Navigator.showToastResource(this,
							R.string.verifycodeimputerror);
					break;
				} else {
					executeTask(new UpdatePhoneTask(this));
				}
			} catch (NumberFormatException e) {
				Logger.e("AccountPhoneUpdateActivity", e);
				Navigator.showToastResource(this,
						R.string.verifycodeimputerror);
				break;
			}

			break;
		case R.id.getverifycode_btn:

			if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
				Navigator.showToastResource(this, R.string.phoneemptyerror);
				break;
			}

			if (!StringUtils.isValidPhone(phoneEdit.getText().toString())) {
				Navigator.showToastResource(this, R.string.phoneformaterror);
				break;
			}

			// Disabling the button blocks repeated requests from taps.
			getVerifyCodeButton.setEnabled(false);
			getVerifyCodeButton.setTextColor(getResources().getColor(
					R.color.white));

			// The previous countdown task is cancelled so that two tasks never tick the shared
			// countdownSeconds.
			if (timer != null && countdownTask != null) {
				countdownTask.cancel();
			}

			countdownSeconds = 180;
			countdownTask = new CountdownTask(this);
			// With a delay of 0 and a period of 1000 ms, the first tick runs at once and then one
			// runs each second.
			timer.schedule(countdownTask, 0, 1000);

			// nextDouble lies in [0, 1), so this yields 0 to 8999; for example, 0.5 times 8999 is
			// 4499.5, which rounds to 4500.
			expectedVerifyCode = Math.round(new SecureRandom().nextDouble() * 8999);

			executeTask(new SendVerifyCodeTask(this));

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountphone_activity);

		actionBar = sherlockActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.updatephone_title);

		// A daemon Timer does not keep the process alive. It is created here, before any click can
		// schedule on it.
		timer = new Timer(true);

		tipLabelView = (TextView) findViewById(R.id.lable);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		verifyCodeEdit = (EditText) findViewById(R.id.et_verifycode);
		getVerifyCodeButton = (Button) findViewById(R.id.getverifycode_btn);
		saveButton = (Button) findViewById(R.id.save_btn);

		getVerifyCodeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		context = this;
		smsContent = getResources().getString(R.string.smscontent);

		// The map is read only when the caller passed one. "flag" must then be present, because
		// its string form is parsed; an Integer 1 becomes "1", which becomes 1.
		if (getIntent().getExtras().getSerializable(
				"intentextra_nametag") != null) {
			extras = (HashMap) getIntent().getExtras().getSerializable(
					"intentextra_nametag");
			if (extras.get("phone") != null) {
				phoneNumber = extras.get("phone").toString();
				phoneEdit.setText(phoneNumber);
			}
			if (extras.get("cust_no") != null) {
				custNo = extras.get("cust_no").toString();
			}
			flag = Integer.parseInt(extras.get("flag").toString());
			if (1 == flag) {
				tipLabelView.setText(R.string.connecttel_lable);
			} else {
				tipLabelView.setText(R.string.usertel_lable);
			}
		}
	}
}
