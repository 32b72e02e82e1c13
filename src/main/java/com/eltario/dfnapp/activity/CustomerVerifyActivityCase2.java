/*
 * First login step that accepts either a plate number or a phone number in one field. onClick
 * classifies the trimmed input, and startVerify runs a LoginTask2 with type 2 for plates or type 1
 * for phone numbers.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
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
 * 客户身份验证：手机号和车牌号二选一
 * */
public class CustomerVerifyActivityCase2 extends DfnSherlockActivity implements
		View.OnClickListener {

	EditText loginEdit;
	private Button loginButton;

	com.eltario.dfnapp.database.CipherKeyGeneraterHelper request;

	Context context;

	String pendingLogin;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerverify_activity_case2);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.app_name_cn);
		actionBar.setDisplayHomeAsUpEnabled(true);
		context = this;
		request = new com.eltario.dfnapp.database.CipherKeyGeneraterHelper(
				context);
		loginEdit = (EditText) findViewById(R.id.loginbox);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
	}

	@Override
	public final boolean populateMenu(Menu menu) {
		return true;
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
		case R.id.login_btn:
			String inputText = StringUtils
					.trimToNull(loginEdit.getText());
			// Decision order: blank input is refused; any Chinese character marks a plate, which
			// must be exactly 7 characters; anything else is a phone number of at least 6
			// characters. Example: 京A12345 has 7 characters and goes as type 2, 123456 goes as
			// type 1, and 12345 is refused.
			if (StringUtils.isBlank(inputText)) {
				Navigator.showToastResource(context,
						R.string.verifyinfoemptyerror);
				return;
			} else if(StringUtils.containsChinese(inputText)) {
				//车牌号必须为7位
				if(inputText.length()!=7){
					Navigator.showToastResource(context,
							R.string.carnolengtherror);
					return;
				}
				//车牌号校验方式
				startVerify(2);
			}else{

				if(inputText.length() >= 6){
					//按手机号码验证
					startVerify(1);
				}else{
					Navigator.showToastResource(context,
							R.string.loginboxlengtherror);
					return;
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Reads and trims the field again instead of taking the checked text, so it sends whatever the
	 * field holds at call time.
	 */
	private void startVerify(int type){
		String inputText = StringUtils
				.trimToNull(loginEdit.getText());
		executeTask(new LoginTask2(this, inputText, type));
	}
}
