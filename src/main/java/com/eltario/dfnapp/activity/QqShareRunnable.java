/*
 * Starts a QQ share of the given bundle through the emission-reduction screen's share helper. A
 * new listener toasts the result on that activity.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;

final class QqShareRunnable implements Runnable
{

	private final Bundle shareBundle;
	final EmissionReductionShareActivity activity;

	QqShareRunnable(EmissionReductionShareActivity emissionReductionShareActivity, Bundle bundle)
	{
		activity = emissionReductionShareActivity;
		shareBundle = bundle;
	}

	@Override
	public void run()
	{
		activity.shareHelper.shareToQQ(activity, shareBundle, new QqShareListener(this));
	}

}
