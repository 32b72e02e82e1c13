/*
 * Entry screen that asks whether the user is an existing customer and routes to the main tabs or
 * to customer verification. onCreate hands the display width and height to the application object
 * through setPageIndex and setTabIndex, then wires both buttons to onClick. BACK presses go
 * through a counter. The first press shows an exit toast and schedules a GuideTimerTask after 2.5
 * seconds; the second fades the root view out with a GuideAnimationListener attached.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;

import java.util.Timer;

public class GuideActivity extends DfnSherlockActivity implements View.OnClickListener {

	private TextView titleView;
	private Button customerButton;
	private Button noCustomerButton;
	int backPressCount = 0;
	private View rootView;

	// Resets the back-press counter.
	static void resetBackPressCount(GuideActivity activity) {
		activity.backPressCount = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iscustomer_btn:
			if (application.isLoggedIn()) {
				// Logged-in users go straight to the main tabs with 1, others to the verification
				// screen first; the non-customer button always passes 0.
				Navigator.openMainTab(this, 1);
			} else {
				Navigator.openCustomerVerify(this);
			}
			break;
		case R.id.nocustomer_btn:
			Navigator.openMainTab(this, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.guide_activity, null);
		this.setContentView(rootView);
		Display display = this.getWindowManager().getDefaultDisplay();
		((DfnApplication) getApplication()).setPageIndex(display.getWidth());
		((DfnApplication) getApplication()).setTabIndex(display.getHeight());

		this.titleView = (TextView) findViewById(R.id.tabs_item_title);
		this.titleView.setText(R.string.app_name_cn);

		this.customerButton = (Button) findViewById(R.id.iscustomer_btn);
		this.customerButton.setOnClickListener(this);

		this.noCustomerButton = (Button) findViewById(R.id.nocustomer_btn);
		this.noCustomerButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Post-increment: the switch sees the count before this press, so 0 means first press
			// and 1 second; from the third press on no case matches and the press is only
			// consumed.
			switch (backPressCount++) {
			case 0:
				Navigator.showExitToast(this);
				Timer timer = new Timer();
				// java.util.Timer runs the task on its own background thread after 2500 ms.
				timer.schedule(new GuideTimerTask(this), 2500);
				break;
			case 1:
				Animation anim = AnimationUtils.loadAnimation(GuideActivity.this, R.anim.fade_out);
				anim.setAnimationListener(new GuideAnimationListener(this));
				this.rootView.startAnimation(anim);
				break;
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}
}
