/*
 * Shows the installed app version and the newest known version, and lets the user ask for an
 * update. onCreate fills both labels, taking the latest version from UpdateManager's local update
 * info. Tapping the update row either starts a VersionCheckTask or, once updateInfo holds a value,
 * opens the update dialog through Navigator.
 */
package com.eltario.dfnapp.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;
import com.lorrirex.common.update.UpdateInfo;
import com.lorrirex.common.update.UpdateManager;

public class AboutUsActivity extends DfnSherlockActivity implements
		View.OnClickListener {
	private TextView currentVersionView;
	private TextView newVersionView;
	private RelativeLayout updateButton;
	private ActionBar actionBar;
	/**
	 * Starts null; while it stays null, each tap on the update row starts a new VersionCheckTask
	 * instead of showing the dialog.
	 */
	UpdateInfo updateInfo = null;

	/**
	 * Returns true for every item, so no menu item falls through; only the home (up) button acts,
	 * and it closes the screen.
	 */
	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnVersionUpdate:
			// The network check comes first, so with no connection neither the task nor the dialog
			// runs.
			if (!this.application.isNetworkConnected()) {
				Navigator.showToastResource(this, R.string.network_error);
			} else {
				if (this.updateInfo == null) {
					this.executeTask(new VersionCheckTask(this));
					return;
				}
				Navigator.showUpdateDialog(this, this.updateInfo);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aboutus_activity);
		this.actionBar = this.sherlockActionBar();
		this.actionBar.setTitle(R.string.about_us);
		this.actionBar.setDisplayHomeAsUpEnabled(true);

		this.currentVersionView = (TextView) this
				.findViewById(R.id.tvCurrentVersion);
		this.newVersionView = (TextView) this.findViewById(R.id.tvNewVersion);
		this.updateButton = (RelativeLayout) this
				.findViewById(R.id.btnVersionUpdate);
		this.updateButton.setOnClickListener(this);

		PackageManager pm = this.getPackageManager();
		PackageInfo pi;

		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			this.currentVersionView.setText(this.getResources().getString(
					R.string.current_version) + ":" + pi.versionName);
			UpdateInfo info = UpdateManager.getInstance(this)
					.getLocalUpdateInfo();
			// With no local update info, or no latest version in it, the installed version is
			// shown as the newest: installed 1.2 gives both lines ending in ":1.2".
			if (info == null || info.getLatestVersion() == null) {
				this.newVersionView.setText(this.getResources().getString(
						R.string.newest_version)
						+ ":" + pi.versionName);
			} else {
				this.newVersionView.setText(this.getResources()
						.getString(R.string.newest_version)
						+ ":"
						+ info.getLatestVersion());
			}

		} catch (PackageManager.NameNotFoundException e) {
			// On failure the stack trace is printed and both labels keep whatever text the layout
			// gives them.
			e.printStackTrace();
		}
	}
}
