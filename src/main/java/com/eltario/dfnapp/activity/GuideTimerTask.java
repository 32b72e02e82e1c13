/*
 * Timer task whose run calls GuideActivity.resetBackPressCount for the held activity, on the
 * Timer's own thread rather than the UI thread.
 */
package com.eltario.dfnapp.activity;

import java.util.TimerTask;

/**
 * 跳转下一页TimerTask
 * <p>
 * 定时调用 GuideActivity 跳转下一页面
 * </p>
 *
 */
final class GuideTimerTask extends TimerTask {
    /** GuideActivity自身 **/
    final GuideActivity activity;

    GuideTimerTask(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        GuideActivity.resetBackPressCount(activity);

    }
}
