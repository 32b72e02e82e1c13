/*
 * Turns the outcome of a QQ share into a toast on the activity held by the owning runnable. Cancel
 * and success show fixed string resources, while an error shows the message carried by the
 * UiError.
 */
package com.eltario.dfnapp.activity;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class EnergySavingQqShareListener implements IUiListener
{

	final EnergySavingQqShareRunnable parent;

	EnergySavingQqShareListener(EnergySavingQqShareRunnable energysavingqqshareactivity)
	{
		this.parent = energysavingqqshareactivity;
	}

	@Override
	public void onCancel()
	{
		Navigator.showToastResource(this.parent.activity, R.string.QQ_SHARE_CANCLE);
	}

	@Override
	public void onComplete(Object obj)
	{
		Navigator.showToastResource(this.parent.activity, R.string.QQ_SHARE_SUCCESS);
	}

	@Override
	public void onError(UiError uiError)
	{
		Navigator.showToast(this.parent.activity, uiError.errorMessage);
	}
}
