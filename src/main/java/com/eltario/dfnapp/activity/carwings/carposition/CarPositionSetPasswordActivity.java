/*
 * Lets the user set the car-position password after proving they know the engine number. onCreate
 * reads ENGINE_NO from the user car info. The send button runs its checks in a fixed order,
 * stopping at the first failure with its own toast: engine number blank, password blank, repeated
 * password blank, passwords differ, engine number shorter than four characters, engine number not
 * found in the stored one. SetPasswordTask starts only when all of these pass.
 */
package com.eltario.dfnapp.activity.carwings.carposition;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

public class CarPositionSetPasswordActivity extends DfnSherlockActivity implements View.OnClickListener {
	Context context;
	EditText passwordInput;
	EditText rePasswordInput;
	private EditText engineNoInput;
	private String engineNo;
	private Button sendButton;

	private ActionBar actionBar;

	// 供后台任务显示提交中的进度框
	static void showSubmittingProgress(CarPositionSetPasswordActivity activity) {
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
			if (StringUtils.isBlank(engineNoInput.getText().toString())) {
				Navigator.showToastResource(this.context, R.string.enginenoemptyerror);
			} else if (StringUtils.isBlank(passwordInput.getText().toString())) {
				Navigator.showToastResource(this.context, R.string.pwdemptyerror);
			} else if (StringUtils.isBlank(rePasswordInput.getText().toString())) {
				Navigator.showToastResource(this.context, R.string.repwdemptyerror);
			}
			else {
				if (StringUtils.isSame(passwordInput.getText().toString(), rePasswordInput.getText().toString())) {
					// Length is checked only after the passwords match, so a mismatch is reported
					// first.
					if (engineNoInput.getText().toString().length() < 4) {
						Navigator.showToastResource(this.context, R.string.enginenolessthanfourerror);
					} else {
						// A case-insensitive substring test, not full equality. With a stored
						// engine number of AB12345, entering 2345 or ab12 passes, while 234 has
						// already been rejected by the length rule.
						if (engineNo.toUpperCase().contains(engineNoInput.getText().toString().toUpperCase())) {
							// The repeated field is sent; at this point it equals the first one.
							String password = rePasswordInput.getText().toString();
							executeTask(new SetPasswordTask(this, password));
						} else {
							Navigator.showToastResource(this.context, R.string.enginenoerror);
						}
					}
				} else {
					Navigator.showToastResource(this.context, R.string.repwddifferenterror);
				}

			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.carpositionpwdset_activity);

		actionBar = sherlockActionBar();// 获取ActionBar对象
		actionBar.setTitle(R.string.trackpwdset_title);// 设置标题

		actionBar.setDisplayHomeAsUpEnabled(true);// 设置显示应用程序图标左侧的图标为向左的Up箭头

		this.context = this;
		engineNoInput = (EditText) findViewById(R.id.engineno);
		passwordInput = (EditText) findViewById(R.id.pwd);
		rePasswordInput = (EditText) findViewById(R.id.repwd);
		sendButton = (Button) findViewById(R.id.send_btn);

		sendButton.setOnClickListener(this);

		Object object = application.getUserCarInfo().get("ENGINE_NO");
		// Requires ENGINE_NO to be present; the value is read once here, so later changes to the
		// car info are not seen until the activity is recreated.
		engineNo = object.toString();

	}

}
