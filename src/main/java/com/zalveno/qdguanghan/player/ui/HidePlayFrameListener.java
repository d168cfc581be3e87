/*
 * Animator listener that hides the owning TvShoppingQr's play frame with INVISIBLE once its
 * animation ends; owner must be assigned before then.
 */
package com.zalveno.qdguanghan.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HidePlayFrameListener extends AnimatorListenerAdapter {
    TvShoppingQr owner;

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.playFrame.setVisibility(View.INVISIBLE);
    }
}
