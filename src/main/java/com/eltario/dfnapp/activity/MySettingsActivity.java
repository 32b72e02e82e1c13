/*
 * Settings screen with rows for common settings, about, feedback, cache clearing and logout, all
 * routed through one onClick. onCreate shows the current cache directory size, and clearing the
 * cache recomputes it. Logout only opens a confirmation dialog whose yes and no buttons get a
 * LogoutClickListener and a CancelClickListener.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dialog.GenericDialog;
import com.eltario.dfnapp.util.BitmapSaver;
import com.eltario.dfnapp.util.CacheManager;
import com.eltario.dfnapp.util.Navigator;

public class MySettingsActivity extends DfnSherlockActivity implements View.OnClickListener {
	private ActionBar actionBar;
	private RelativeLayout commonSettingsLayout;
	private RelativeLayout aboutUsLayout;
	private RelativeLayout clearCacheLayout;
	private RelativeLayout logoutLayout;
	private RelativeLayout feedbackLayout;
	private TextView cacheSizeView;
	private CacheManager cacheManager;

	// Clears all entries of the named shared preferences file.
	static void clearSharedPreferences(MySettingsActivity activity, String name) {
		// commit writes synchronously, so the file holds no entries once this returns.
		SharedPreferences.Editor editor = activity.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.mysettings_activity);
		this.actionBar = sherlockActionBar();
		this.actionBar.setTitle(R.string.mysetting_title);
		this.actionBar.setDisplayHomeAsUpEnabled(true);

		commonSettingsLayout = (RelativeLayout) findViewById(R.id.rl_common_settings);
		aboutUsLayout = (RelativeLayout) findViewById(R.id.rl_about_us);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		logoutLayout = (RelativeLayout) findViewById(R.id.rl_login_out);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);

		cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
		cacheManager = new CacheManager(this);
		// The size of the CacheManager's cache directory, formatted by BitmapSaver.formatSize for
		// display.
		cacheSizeView.setText(BitmapSaver.formatSize(CacheManager.getDirectorySize(cacheManager.cacheDir)));

		commonSettingsLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_common_settings:
			Intent intent = new Intent();
			// setClass here has the same effect as the Intent constructor used for the about-us
			// row.
			intent.setClass(MySettingsActivity.this, UsuallyFuncSettingActivity.class);
			this.startActivity(intent);
			// The new screen slides in while this one stays, as with the other navigation rows.
			this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			break;
		case R.id.rl_about_us:
			this.startActivity(new Intent(this, AboutUsActivity.class));
			this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			break;
		case R.id.rl_feedback:
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(MySettingsActivity.this, FeedBackActivity.class);
			this.startActivity(feedbackIntent);
			this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			break;
		case R.id.rl_clear_cache:
			cacheManager.clearCache();
			// Measured again after clearing, so the label shows what is left rather than the old
			// size.
			cacheSizeView.setText(BitmapSaver.formatSize(CacheManager.getDirectorySize(cacheManager.cacheDir)));
			Navigator.showToastResource(this, R.string.clear_cache_success);
			break;
		case R.id.rl_login_out:
			// Nothing is logged out here; the yes listener decides what happens, and the dialog is
			// built and shown in one expression.
			GenericDialog.showWithButtons(this, this.getResources().getString(R.string.logouttitle),
					this.getResources().getString(R.string.logoutmessage), this.getResources().getString(R.string.yes), new LogoutClickListener(
							this), this.getResources().getString(R.string.no), new CancelClickListener(this)).show();
			break;
		}
	}
}
