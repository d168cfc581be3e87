/*
 * Animator listener that makes the owning TvShoppingQr's play frame visible as soon as its
 * animation starts; owner must be assigned before the animation runs.
 */
package com.zalveno.qdguanghan.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowPlayFrameListener extends AnimatorListenerAdapter {
    TvShoppingQr owner;

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        owner.playFrame.setVisibility(View.VISIBLE);
    }
}
