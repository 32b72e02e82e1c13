/*
 * Hub screen for the car services. Five buttons share this activity as their click listener, and
 * onClick routes by view id to trip assistant, green drive, car position, car security or a phone
 * call. Green drive, car position and car security open only when application.isLoggedIn() and
 * hasNaviId() are both true; otherwise each shows the same notcarwingsusererror toast. onResume
 * refreshes an unread-notification badge on the car security button.
 */
package com.eltario.dfnapp.activity.carwings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.jauker.widget.BadgeView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.activity.carwings.carposition.CarPositionInputPasswordActivity;
import com.eltario.dfnapp.activity.carwings.greendrive.GreenDriveActivity;
import com.eltario.dfnapp.activity.carwings.tripassistant.TripAssistantActivity;
import com.eltario.dfnapp.task.GetUnReadNotificationCountTask;
import com.eltario.dfnapp.util.Navigator;

public class CarWingsActivity extends DfnSherlockActivity implements View.OnClickListener {
	private Button tripAssistantButton;
	private Button greenDriveButton;
	private Button carLockPositionButton;
	private Button carSecurityButton;
	private Button oneKeyHelpButton;

	private ActionBar actionBar;
	/**
	 * Created once in onCreate and handed to every badge task started in onResume.
	 */
	private BadgeView	badgeView;

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		// Unhandled items are also reported as handled by returning true.
		return true;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// Trip assistant opens with no login checks, and the swip_in/swip_stay transition is
		// applied right after startActivity, as for the other screens.
		case R.id.tripassistant:
			Intent tripintent = new Intent();
			tripintent.setClass(CarWingsActivity.this, TripAssistantActivity.class);
			startActivity(tripintent);
			this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			break;
		case R.id.greendrive:
			// The nested checks give the same toast for logged-out users and for users without a
			// navi id, matching the combined test used in the next two cases.
			if (application.isLoggedIn()) {
				if (application.hasNaviId()) {
					Intent greenintent = new Intent();
					greenintent.setClass(CarWingsActivity.this, GreenDriveActivity.class);
					startActivity(greenintent);
					this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
				} else {
					Navigator.showToastResource(this, R.string.notcarwingsusererror);
				}
			}else{
				Navigator.showToastResource(this, R.string.notcarwingsusererror);
			}
			
			break;
		case R.id.carlockposition:
			if (application.isLoggedIn()&&application.hasNaviId()) {
				Intent intent = new Intent();
				intent.setClass(CarWingsActivity.this, CarPositionInputPasswordActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			} else {
				Navigator.showToastResource(this, R.string.notcarwingsusererror);
			}

			break;
		case R.id.cardefend:
			if (application.isLoggedIn()&&application.hasNaviId()) {
				startActivity(new Intent(this, CarSecurityActivity.class));
				overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			} else {
				Navigator.showToastResource(this, R.string.notcarwingsusererror);
			}
			
			break;
		case R.id.onekeyhelp:
			// Dials a fixed number through Navigator; no login is needed.
			Navigator.dialPhone(this, "02012345678");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = sherlockActionBar();// 获取ActionBar对象
		// The layout is set after the action bar is fetched but before any findViewById, which
		// needs the inflated views.
		super.setContentView(R.layout.carwings_activity);
		actionBar.setTitle(R.string.carwings_text);// 设置标题
		actionBar.setDisplayHomeAsUpEnabled(true);// 设置显示应用程序图标左侧的图标为向左的Up箭头

		tripAssistantButton = (Button) findViewById(R.id.tripassistant);
		greenDriveButton = (Button) findViewById(R.id.greendrive);
		carLockPositionButton = (Button) findViewById(R.id.carlockposition);
		carSecurityButton = (Button) findViewById(R.id.cardefend);
		oneKeyHelpButton = (Button) findViewById(R.id.onekeyhelp);

		badgeView = new BadgeView(CarWingsActivity.this);
		
		tripAssistantButton.setOnClickListener(this);
		greenDriveButton.setOnClickListener(this);
		carLockPositionButton.setOnClickListener(this);
		carSecurityButton.setOnClickListener(this);
		oneKeyHelpButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(application.isNetworkConnected() && application.isLoggedIn()) {
			// Runs on every resume, not only on create, so the count is fetched again when
			// returning from CarSecurityActivity. When offline or logged out it is skipped and the
			// badge is left as it was.
			new GetUnReadNotificationCountTask(application, this, badgeView, carSecurityButton, (byte) 0).execute(new Integer[] { 0 });
		}
	}
}
