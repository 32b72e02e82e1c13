/*
 * Main screen built on a TabHost with four tabs, in this order: the main page, personal center,
 * car center and app center. The launch extra intentextra_nametag sets startMode, which picks the
 * customer or non-customer main fragment and decides how BACK behaves. After the tabs are added,
 * an update check runs if the network is connected. As a SelectionCallback, select switches tabs
 * by the clicked layout ID and clear resets the back-press counter.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dial.SelectionCallback;
import com.eltario.dfnapp.fragment.AppCenterFragment;
import com.eltario.dfnapp.fragment.CarCenterFragment;
import com.eltario.dfnapp.fragment.CustomerMainFragment;
import com.eltario.dfnapp.fragment.DfnBaseFragmentActivity;
import com.eltario.dfnapp.fragment.NotCustomerMainFragment;
import com.eltario.dfnapp.fragment.PersonalCenterFragment;
import com.eltario.dfnapp.fragment.TabViewFactory;
import com.eltario.dfnapp.util.Navigator;
import com.lorrirex.common.update.UpdateInfo;

import java.util.Timer;

public class MainTabFragmentActivity extends DfnBaseFragmentActivity implements SelectionCallback {
	DfnApplication app;
	TabHost tabHost;
	Context context;
	/**
	 * Stays 0 unless the launch extra is non-zero; only 1 selects the customer main tab, while any
	 * non-zero value enables the two-step exit.
	 */
	int startMode = 0;
	UpdateInfo updateInfo = null;
	private View rootView;
	private View bottomBarView;
	int backPressCount = 0;

	// Resets the back-press counter.
	static void resetBackPressCount(MainTabFragmentActivity activity) {
		activity.backPressCount = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.maintabs_activity, null);
		this.setContentView(rootView);
		context = this;
		app = (DfnApplication) this.getApplication();

		// The launching intent must carry extras, since getExtras is dereferenced directly; getInt
		// yields 0 when the key is absent, leaving startMode at 0.
		if (this.getIntent().getExtras().getInt("intentextra_nametag") != 0)
			startMode = this.getIntent().getExtras().getInt("intentextra_nametag");

		tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		tabHost.setup();
		MainTabChangeListener changeListener = new MainTabChangeListener(this);
		tabHost.setOnTabChangedListener(changeListener);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		bottomBarView = layoutInflater.inflate(R.layout.common_bottombar_tab_mainpage, null);
		TabHost.TabSpec tab1;
		// Example: extra 1 gives CustomerMainFragment; extra 2 gives NotCustomerMainFragment but
		// still the toast-then-fade exit on BACK.
		if (1 == startMode) {
			tab1 = tabHost.newTabSpec(CustomerMainFragment.class.getName());
			tab1.setIndicator(bottomBarView);
			// Each tab spec is tagged with a fragment class name and gets its content from a
			// TabViewFactory.
			tab1.setContent(new TabViewFactory(getBaseContext()));
			tabHost.addTab(tab1);
		} else {
			tab1 = tabHost.newTabSpec(NotCustomerMainFragment.class.getName());
			tab1.setIndicator(bottomBarView);
			tab1.setContent(new TabViewFactory(getBaseContext()));
			tabHost.addTab(tab1);
		}

		View personalCenterTabView = layoutInflater.inflate(R.layout.common_bottombar_tab_personalcenter, null);
		TabHost.TabSpec tabPersonalCenter = tabHost.newTabSpec(PersonalCenterFragment.class.getName());
		tabPersonalCenter.setIndicator(personalCenterTabView);
		tabPersonalCenter.setContent(new TabViewFactory(getBaseContext()));
		tabHost.addTab(tabPersonalCenter);

		View carCenterView = layoutInflater.inflate(R.layout.common_bottombar_tab_carcenter, null);
		TabHost.TabSpec carTabSpec = tabHost.newTabSpec(CarCenterFragment.class.getName());
		carTabSpec.setIndicator(carCenterView);
		carTabSpec.setContent(new TabViewFactory(getBaseContext()));
		tabHost.addTab(carTabSpec);

		View appCenterView = layoutInflater.inflate(R.layout.common_bottombar_tab_appcenter, null);
		TabHost.TabSpec appTab = tabHost.newTabSpec(AppCenterFragment.class.getName());
		appTab.setIndicator(appCenterView);
		appTab.setContent(new TabViewFactory(getBaseContext()));
		tabHost.addTab(appTab);

		if (app.isNetworkConnected()) {
			CheckUpdateTask updateTask = new CheckUpdateTask(this);
			updateTask.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Every BACK event is consumed, but only the first key-down without repeats acts, so
		// holding the key or releasing it triggers nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				// Mode 0 leaves at once with a slide-out transition, with no confirmation toast.
				if (startMode == 0) {
					this.finish();
					overridePendingTransition(R.anim.swip_stay, R.anim.swip_out);
				} else {
					// Post-increment: 0 means first press (toast plus MainTabTimerTask after 2500
					// ms on a Timer thread), 1 means second press (fade-out with
					// MainTabAnimationListener); later presses match no case.
					switch (backPressCount++) {
					case 0:
						Navigator.showExitToast(this);
						Timer timer = new Timer();
						timer.schedule(new MainTabTimerTask(this), 2500);
						break;
					case 1:
						Animation anim = AnimationUtils.loadAnimation(MainTabFragmentActivity.this, R.anim.fade_out);
						anim.setAnimationListener(new MainTabAnimationListener(this));
						this.rootView.startAnimation(anim);
						break;
					}
				}
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public final void clear() {
		resetBackPressCount(this);
	}

	@Override
	public final void select(int value) {
		switch (value) {
		case R.id.control_layout:
			// Tab indices follow insertion order: 1 is personal center and 2 is car center.
			tabHost.setCurrentTab(1);
			break;
		case R.id.right_control_layout:
			tabHost.setCurrentTab(2);
			break;
		}
	}
}
