/*
 * Claim progress screen that greets the signed-in customer, shows their plate and starts a
 * ClaimProgressTask to fill in the status fields. On create and on refresh the same order runs:
 * getSherlock() looks up the views, bindSpinner() hooks the compensation-number spinner, and
 * loadProgress() reads personal info and runs the task. Picking another spinner entry reloads
 * progress. The first selection callback after each layout is skipped.
 */
package com.eltario.dfnapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 理赔进度查询界面
 * */
@SuppressLint("ResourceAsColor")
public class ClaimProgressActivity extends DfnSherlockActivity implements
		AdapterView.OnItemSelectedListener {

	TextView assessedDateText;
	TextView submittedDateText;
	TextView returnedDateText;
	TextView currentStatusText;

	TextView firstText;
	TextView secondText;
	TextView thirdText;
	ImageView firstCircle;
	ImageView secondCircle;
	ImageView thirdCircle;

	Context context;

	Spinner compensateNoSpinner;

	/**
	 * True until the first spinner selection callback; that call is skipped because loadProgress
	 * has just run.
	 */
	boolean firstLoad = true;

	ArrayList records = new ArrayList();
	private ActionBar actionBar;

	private TextView customerNameText;
	private TextView carNoText;

	@Override
	public final boolean populateMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_bar_refresh, Menu.NONE,
				R.string.refresh).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_bar_refresh:
			// Resetting firstLoad before rebuilding keeps the new spinner's initial selection from
			// starting a second load.
			firstLoad = true;
			// Inflating the layout again replaces every view, so getSherlock must run before any
			// field is used.
			setContentView(R.layout.claimnprogress_activity);
			getSherlock();
			bindSpinner();
			loadProgress();
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claimnprogress_activity);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.complainprogress_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// 载入控件
		getSherlock();
		// 绑定Spinner控件
		bindSpinner();
		// 载入进度
		loadProgress();
	}

	/**
	 * Re-reads every view reference from the current layout; references from an earlier
	 * setContentView would point at discarded views.
	 */
	private void getSherlock() {
		context = this;
		customerNameText = (TextView) findViewById(R.id.custom_name);
		currentStatusText = (TextView) findViewById(R.id.currentstatus);
		carNoText = (TextView) findViewById(R.id.carno);
		assessedDateText = (TextView) findViewById(R.id.assessed_date);
		submittedDateText = (TextView) findViewById(R.id.submitted_date);
		returnedDateText = (TextView) findViewById(R.id.returned_date);
		compensateNoSpinner = (Spinner) findViewById(R.id.compensate_no_spinner);

		firstText = (TextView) findViewById(R.id.firsttext);
		secondText = (TextView) findViewById(R.id.secondtext);
		thirdText = (TextView) findViewById(R.id.thirdtext);
		firstCircle = (ImageView) findViewById(R.id.firstcircle);
		secondCircle = (ImageView) findViewById(R.id.secondcircle);
		thirdCircle = (ImageView) findViewById(R.id.thirdcircle);
	}

	private void bindSpinner() {
		compensateNoSpinner.setOnItemSelectedListener(this);
	}

	private void loadProgress() {
		DfnApplication app = application;
		// Personal info must hold non-null CUST_NAME and CAR_LICENSE_NO, since toString is called
		// on both.
		HashMap personalinfo = app.getPersonalInfo();
		// The greeting is hello_text followed directly by the name, with no separator added here.
		String csNamehello = getResources().getString(R.string.hello_text)
				+ personalinfo.get("CUST_NAME").toString();
		customerNameText.setText(csNamehello);
		carNoText.setText(personalinfo.get("CAR_LICENSE_NO").toString());
		executeTask(new ClaimProgressTask(this));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: onCreate loads once, the spinner's first callback only flips firstLoad to
		// false, and a later user pick runs loadProgress again.
		if (!firstLoad) {
			loadProgress();
		}
		firstLoad = false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
