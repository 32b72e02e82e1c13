/*
 * Help screen about where to find the vehicle identification and engine numbers. onTouchEvent
 * sends every touch on the screen to a GestureDetector, and HelpGestureListener decides the
 * response. The home button closes the screen.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;

/**
 * 用户验证帮助：说明车辆识别号、发动机号的位置，轻触即返回
 */
public class CustomerVerifyHelpActivity extends DfnSherlockActivity {
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerverifyhelp_activity);
		ActionBar actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.action_bar_help);
		actionBar.setDisplayHomeAsUpEnabled(true);
		gestureDetector = new GestureDetector(this, new HelpGestureListener(this));
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is returned as is, so any touch it does not consume is reported as
		// unhandled.
		return gestureDetector.onTouchEvent(event);
	}
}
