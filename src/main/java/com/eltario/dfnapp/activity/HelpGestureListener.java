/*
 * Closes the help screen on the first touch down. Returning true from onDown lets the detector
 * keep handling the gesture.
 */
package com.eltario.dfnapp.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class HelpGestureListener extends GestureDetector.SimpleOnGestureListener
{

	HelpGestureListener(CustomerVerifyHelpActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onDown(MotionEvent motionEvent)
	{
		activity.finish();
		return true;
	}

	final CustomerVerifyHelpActivity activity;
}
