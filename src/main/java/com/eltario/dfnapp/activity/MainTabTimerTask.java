/*
 * Timer task whose run calls the held activity's clear method; it runs on the Timer's thread, not
 * on the UI thread.
 */
package com.eltario.dfnapp.activity;

import java.util.TimerTask;

/**
 * 主页TimerTask
 * <p>
 * 定时调用 MainTabFragmentActivity 的清理操作
 * </p>
 *
 */
final class MainTabTimerTask extends TimerTask {
    /** MainTabFragmentActivity自身 **/
    final MainTabFragmentActivity activity;

    MainTabTimerTask(MainTabFragmentActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.clear();

    }
}
