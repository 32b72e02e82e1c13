package com.eltario.dfnapp.activity;

import android.os.Bundle;

final class EnergySavingQqShareRunnable implements Runnable
{

	private final Bundle shareBundle;
	final EnergySavingShareActivity activity;

	EnergySavingQqShareRunnable(EnergySavingShareActivity energysavingshareactivity, Bundle bundle)
	{
		this.activity = energysavingshareactivity;
		shareBundle = bundle;
	}

	@Override
	public void run()
	{
		activity.shareHelper.shareToQQ(activity, shareBundle, new EnergySavingQqShareListener(this));
	}

}
