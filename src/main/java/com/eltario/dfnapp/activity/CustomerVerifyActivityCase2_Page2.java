/*
 * Second login step that confirms the customer by name or phone number against the personal info
 * already stored in the application. The plate passed in the intentextra_nametag extra is shown as
 * a hint. A match opens the main tab at index 1, and leaving through home or back clears the user
 * session before finishing.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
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

import java.util.HashMap;

/**
 * 客户身份验证：手机号和车牌号二选一
 * */
public class CustomerVerifyActivityCase2_Page2 extends DfnSherlockActivity implements
		View.OnClickListener {

	private EditText loginEdit;
	private Button loginButton;
	private TextView carNoText;
	private Context context;
	private ActionBar actionBar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerverify_activity_case2_page2);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.app_name_cn);
		actionBar.setDisplayHomeAsUpEnabled(true);
		context = this;
		loginEdit = (EditText) findViewById(R.id.loginbox2);
		loginButton = (Button) findViewById(R.id.login_btn);
		carNoText = (TextView) findViewById(R.id.carno);
		loginButton.setOnClickListener(this);
		// Requires the intent to carry extras; the hint is set only when the extra is not the
		// empty string.
		if(!"".equals(getIntent().getExtras().getString("intentextra_nametag"))){
			String tip = getResources().getString(R.string.customcarnohits)+getIntent().getExtras().getString("intentextra_nametag");
			carNoText.setText(tip);
		}
	}
	@Override
	public final boolean populateMenu(Menu menu) {
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home clears the user session before finishing, the same as the back key.
			application.clearUserSession();
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: it clears the session, finishes and plays swip_out instead of the
		// default exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			application.clearUserSession();
			finish();		
			overridePendingTransition(R.anim.swip_stay,R.anim.swip_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			String inputtext = StringUtils
					.trimToNull(loginEdit.getText());
			if (StringUtils.isBlank(inputtext)) {
				Navigator.showToastResource(context,
						R.string.verifyinfoemptyerror);
				return;
			} else{
				//验证登录名和电话号码
				HashMap map = application.getPersonalInfo();
				// PHONE and CUST_NAME must be non-null in personal info, or toString throws.
				String phone = map.get("PHONE").toString();
				String custname = map.get("CUST_NAME").toString();
				// Matching ignores case, and the input passes if it equals either the phone number
				// or the name.
				if(inputtext.equalsIgnoreCase(phone) || inputtext.equalsIgnoreCase(custname)){
					//验证成功，进入主页面
					Navigator.openMainTab(this,1);
					Navigator.showToast(context,"登录成功");
					return;
				}else{
					//验证失败
					Navigator.showToast(context,"登录失败");
				}			
			}
			break;
		default:
			break;
		}

	}

}
