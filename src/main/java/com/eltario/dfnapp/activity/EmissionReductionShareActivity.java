/*
 * Builds the share text by putting the Kilometer, Liter and Ke extras into a formatted string
 * resource. Sharing to QQ uses QqShareRunnable.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;

import com.eltario.dfnapp.R;

/**
 * 减排结果分享到新浪微博、QQ
 */
public class EmissionReductionShareActivity extends ResultShareActivity {

	@Override
	protected String shareText(Bundle extras) {
		return getResources().getString(R.string.emissionreduction_share_text,
				extras.getString("Kilometer"), extras.getString("Liter"), extras.getString("Ke"));
	}

	@Override
	protected Runnable qqShareRunnable(Bundle params) {
		return new QqShareRunnable(this, params);
	}
}
