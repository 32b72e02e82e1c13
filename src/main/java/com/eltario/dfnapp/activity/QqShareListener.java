/*
 * Reports a QQ share result as a toast on the owning runnable's activity. Cancel and success use
 * fixed string resources, and an error uses the UiError's own message.
 */
package com.eltario.dfnapp.activity;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class QqShareListener implements IUiListener
{

	final QqShareRunnable parent;

	QqShareListener(QqShareRunnable qqshareactivity)
	{
		parent = qqshareactivity;
	}

	@Override
	public void onCancel()
	{
		Navigator.showToastResource(parent.activity, R.string.QQ_SHARE_CANCLE);
	}

	@Override
	public void onComplete(Object obj)
	{
		Navigator.showToastResource(parent.activity, R.string.QQ_SHARE_SUCCESS);
	}

	@Override
	public void onError(UiError uiError)
	{
		Navigator.showToast(parent.activity, uiError.errorMessage);
	}
}
