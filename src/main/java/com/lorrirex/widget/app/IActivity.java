/*
 * Declares, as a stateless interface, the lifecycle, configuration, key, saved-state and
 * broadcast-receiver callbacks of an Android Activity, plus a no-argument moveTaskToBack and
 * getters for a user's id and text, so other code can drive any implementer through the same
 * calls.
 */
package com.lorrirex.widget.app;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public interface IActivity {

	public abstract void moveTaskToBack();

	public abstract void onNewIntent(Intent intent);

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onResume();

	public abstract void onPause();

	public abstract Intent registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter);

	public abstract void onDestroy();

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract String getUserId();

	public abstract String getUserText();

	public abstract void onSaveInstanceState(Bundle outState);
	public abstract void onCreate(Bundle savedInstanceState);
}
