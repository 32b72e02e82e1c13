/*
 * Asks for the car-position password before the map is shown. The send button checks that the
 * field is not blank and starts PasswordVerifyTask, which decides where to go next, while the
 * forget and reset links both open the set-password screen. passwordInput and context are
 * package-private so the task can clear the field and show toasts.
 */
package com.eltario.dfnapp.activity.carwings.carposition;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

public class CarPositionInputPasswordActivity extends DfnSherlockActivity implements View.OnClickListener {
	Context context;
	EditText passwordInput;
	private Button sendButton;
	private TextView forgetPwdView,resetPwdView;

	private ActionBar actionBar;

	// 供后台任务显示提交中的进度框
	static void showSubmittingProgress(CarPositionInputPasswordActivity activity) {
		// Called from PasswordVerifyTask.onPreExecute; the task later checks
		// loadingDialog.isShowing() to decide whether to handle its result.
		activity.showProgress(R.string.submitting);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {
		case R.id.send_btn:
			// A blank entry only shows a toast and starts no task.
			if (StringUtils.isBlank(passwordInput.getText().toString())) {
				Navigator.showToastResource(this.context, R.string.pwdemptyerror);
			} else {
				String password = passwordInput.getText().toString();
				executeTask(new PasswordVerifyTask(this, password));
			}
			break;
		case R.id.forgetpwd:
			Navigator.openCarPositionSetPassword(this);
			break;
		case R.id.resetpwd:
			Navigator.openCarPositionSetPassword(this);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.carpositionpwdinput_activity);

		actionBar = sherlockActionBar();// 获取ActionBar对象
		actionBar.setTitle(R.string.trackpwdinput_title);// 设置标题

		actionBar.setDisplayHomeAsUpEnabled(true);// 设置显示应用程序图标左侧的图标为向左的Up箭头

		// Must be set before any click, since both the toast and the task use this.context.
		this.context = this;
		passwordInput = (EditText) findViewById(R.id.pwd);
		sendButton = (Button) findViewById(R.id.send_btn);
		forgetPwdView = (TextView) findViewById(R.id.forgetpwd);
		resetPwdView = (TextView) findViewById(R.id.resetpwd);

		sendButton.setOnClickListener(this);
		forgetPwdView.setOnClickListener(this);
		resetPwdView.setOnClickListener(this);
	}

}
