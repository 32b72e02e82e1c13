/*
 * Timer callback that posts a what-1 message to the activity's handler on every tick, so the
 * countdown UI is changed by the handler rather than the timer thread.
 */
package com.eltario.dfnapp.activity;

import android.os.Message;

import java.util.TimerTask;

/**
 * 定时器实现
 */
final class CountdownTask extends TimerTask {
	final AccountPhoneUpdateActivity activity;

	CountdownTask(AccountPhoneUpdateActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		Message message = new Message();
		message.what = 1;
		activity.handler.sendMessage(message);
	}
}
