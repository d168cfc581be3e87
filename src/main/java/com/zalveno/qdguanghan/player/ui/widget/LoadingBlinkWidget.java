/*
 * Runs a looping loading effect in which the inflated image slides across the frame's width while
 * its alpha pulses, until stopBlink clears it.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalveno.bylshop.R;

public class LoadingBlinkWidget extends FrameLayout {

    private ImageView blinkImage;

    private boolean animating = false;

    public LoadingBlinkWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.loading_blink, this);
        blinkImage = findViewById(R.id.blink);
    }

    /**
     * The animating flag turns repeated calls into no-ops until stopBlink. Widths are read once
     * per start, so the view must already be measured; with a 300 px frame and a 60 px image, the
     * image travels 240 px every 1800 ms while its alpha rises from 0.6 to 1.0 every 600 ms.
     */
    public void startBlink() {

        if (animating) {
            return;
        }
        animating = true;

        int frameWidth = getMeasuredWidth();
        int imageWidth = blinkImage.getMeasuredWidth();
        AnimationSet set = new AnimationSet(true);
        Animation itemAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, frameWidth - imageWidth,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        itemAnimation.setInterpolator(new LinearInterpolator());
        itemAnimation.setRepeatCount(Animation.INFINITE);
        itemAnimation.setDuration(1800);//设置动画持续时间
        set.addAnimation(itemAnimation);


        AlphaAnimation aa = new AlphaAnimation(0.6f, 1.0f);
        aa.setDuration(600);
        aa.setRepeatCount(Animation.INFINITE);
        set.addAnimation(aa);

        set.setRepeatCount(Animation.INFINITE);
        blinkImage.startAnimation(set);
    }

    /**
     * Resets the flag so the next startBlink measures again and starts afresh.
     */
    public void stopBlink() {
        blinkImage.clearAnimation();
        animating = false;
    }
}
