/*
 * Counts down on the verify-code button of AccountPhoneUpdateActivity. Each message with what 1
 * lowers the activity's countdown by one and shows it on the button, and the button is restored
 * once the count drops below zero.
 */
package com.eltario.dfnapp.activity;

import android.os.Handler;
import android.os.Message;

import com.eltario.dfnapp.R;

/**
 * 倒计时处理器
 */
final class CountdownHandler extends Handler {
	final AccountPhoneUpdateActivity activity;

	CountdownHandler(AccountPhoneUpdateActivity activity) {
		this.activity = activity;
	}

	// 消息队列的处理
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// 接收到消息
		case 1:
			// 更改控件显示内容
			activity.countdownSeconds--;
			activity.getVerifyCodeButton
					.setText(activity.countdownSeconds + "s");
			// For example, a count starting at 60 shows 59 down to 0; on the next tick "-1s" is
			// set and at once replaced by the button text.
			if (activity.countdownSeconds < 0) {
				// 恢复按钮可用
				activity.getVerifyCodeButton.setEnabled(true);
				// 文字颜色设置为主题红色
				activity.getVerifyCodeButton.setTextColor(activity
						.getResources().getColor(R.color.themered));
				activity.getVerifyCodeButton
						.setText(R.string.getverifycode);
			}
			break;
		default:
			break;
		}
		// 父类的方法
		super.handleMessage(msg);

	}
}
