/*
 * Lets the user change the account email. onCreate pre-fills the field from the user-info map
 * passed in the intent. Tapping save checks the input, then the network, before starting an
 * AccountEmailUpdateTask.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.HashMap;

public class AccountEmailUpdateActivity extends DfnSherlockActivity implements View.OnClickListener {
	private ActionBar actionBar;
	/**
	 * Starts as an empty map and is replaced only when the intent carries a non-null map, so it is
	 * never null.
	 */
	HashMap userInfo=new HashMap();
	private Button saveButton;
	EditText emailInput;
	Context context;
	private String email;

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// Checks run in order, emptiness and then email format, and each stops with its own
			// toast; only valid input reaches the network check.
			if (TextUtils.isEmpty(this.emailInput.getText().toString())) {
				Navigator.showToastResource(this, R.string.emailemptyeror);
				return;
			} else if (!StringUtils.isValidEmail(this.emailInput.getText()
					.toString())) {
				Navigator.showToastResource(this, R.string.emailformaterror);
				return;
			}
			if (!this.application.isNetworkConnected()) {
				Navigator.showToastResource(this, R.string.network_error);
			} else {
				AccountEmailUpdateActivity.this
						.executeTask(new AccountEmailUpdateTask(this));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.accountemail_activity);
		this.actionBar = this.sherlockActionBar();
		this.actionBar.setTitle(R.string.updateemail_title);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		this.context = this;
		this.emailInput = (EditText) this.findViewById(R.id.et_email);
		this.saveButton = (Button) findViewById(R.id.save_btn);
		this.saveButton.setOnClickListener(this);
		
		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle; only the map inside it may be absent.
		if (this.getIntent().getExtras().getSerializable("intentextra_nametag") !=null) {
			this.userInfo = (HashMap)this
					.getIntent()
					.getExtras()
					.getSerializable("intentextra_nametag");
			// A missing EMAIL key leaves the field empty.
			if (userInfo.get("EMAIL") != null) {
				this.email=userInfo.get("EMAIL").toString();
				this.emailInput.setText(this.email);
			}
		}
	}
}
