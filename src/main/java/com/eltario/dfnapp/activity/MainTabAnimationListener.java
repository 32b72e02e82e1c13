/*
 * Listens to an animation on the main tab screen and calls exit(null) on the activity's base
 * application once it ends; the start and repeat callbacks do nothing.
 */
package com.eltario.dfnapp.activity;

import android.view.animation.Animation;

/**
 * 主页退出动画监听
 * <p>
 * 动画结束时退出应用
 * </p>
 *
 */
final class MainTabAnimationListener implements Animation.AnimationListener {

    final MainTabFragmentActivity activity;

    MainTabAnimationListener(MainTabFragmentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.getBaseApplication().exit(null);
    }

}
