/*
 * Login form that takes a vehicle identification number and an engine number, checks that neither
 * is blank and then runs a LoginTask with both. The vehicle field gets a PlateTextWatcher, and
 * both fields start filled with fixed text. The action bar offers a help screen opened with custom
 * transition animations.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

/**
 * 用户验证界面：
 * */
public class CustomerVerifyActivity extends DfnSherlockActivity implements
		View.OnClickListener {

	EditText carIdEdit;
	private EditText engineIdEdit;
	private Button loginButton;

	com.eltario.dfnapp.database.CipherKeyGeneraterHelper request;

	Context context;

	String pendingCarId;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerverify_activity);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.app_name_cn);
		actionBar.setDisplayHomeAsUpEnabled(true);
		context = this;
		request = new com.eltario.dfnapp.database.CipherKeyGeneraterHelper(
				context);
		carIdEdit = (EditText) findViewById(R.id.carid);
		carIdEdit.addTextChangedListener(new PlateTextWatcher(this));
		engineIdEdit = (EditText) findViewById(R.id.engineid);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		// The fields start pre-filled, so pressing the button at once submits these values unless
		// the user edits them.
		carIdEdit.setText("000000");
		engineIdEdit.setText("eq000000000");
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_bar_help, 1,
				R.string.action_bar_help).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_bar_help:
			Intent intent = new Intent();
			intent.setClass(this, CustomerVerifyHelpActivity.class);
			startActivity(intent);
			// Replaces the default transition with the swip_in and swip_stay animations.
			overridePendingTransition(R.anim.swip_in,R.anim.swip_stay);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Both values are trimmed, and whitespace-only input becomes null, which isBlank then
			// rejects.
			String carId = StringUtils.trimToNull(carIdEdit.getText());
			String engineId = StringUtils.trimToNull(engineIdEdit.getText());
			// Checks run in order and stop at the first empty field, so only one toast appears per
			// press.
			if (StringUtils.isBlank(carId)) {
				Navigator.showToast(context, "车辆识别号不能为空！");
				return;
			}
			if (StringUtils.isBlank(engineId)) {
				Navigator.showToast(context, "发动机号不能为空！");
				return;
			}
			// 进行用户验证
			executeTask(new LoginTask(this, carId, engineId));
			break;
		default:
			break;
		}

	}
}
