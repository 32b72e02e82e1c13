/*
 * Builds the share text by putting the Kilometer, EnergyFee and Bun extras into a formatted string
 * resource. Sharing to QQ uses EnergySavingQqShareRunnable.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;

import com.eltario.dfnapp.R;

/**
 * 节能结果分享到新浪微博、QQ
 */
public class EnergySavingShareActivity extends ResultShareActivity {

	@Override
	protected String shareText(Bundle extras) {
		return getResources().getString(R.string.energysaving_share_text,
				extras.getString("Kilometer"), extras.getString("EnergyFee"), extras.getString("Bun"));
	}

	@Override
	protected Runnable qqShareRunnable(Bundle params) {
		return new EnergySavingQqShareRunnable(this, params);
	}
}
