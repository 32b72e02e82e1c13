/*
 * Runs a QQ share of the given bundle through the activity's share helper. A new listener reaches
 * back to this runnable's activity for its toasts.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;

final class EnergySavingQqShareRunnable implements Runnable
{

	private final Bundle shareBundle;
	final EnergySavingShareActivity activity;

	EnergySavingQqShareRunnable(EnergySavingShareActivity energySavingShareActivity, Bundle bundle)
	{
		this.activity = energySavingShareActivity;
		shareBundle = bundle;
	}

	@Override
	public void run()
	{
		activity.shareHelper.shareToQQ(activity, shareBundle, new EnergySavingQqShareListener(this));
	}

}
