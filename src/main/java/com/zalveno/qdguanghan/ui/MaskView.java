/*
 * Animator that carries one MaskItemTitleView as a mask at its top, animating downward. It holds
 * the IPlayVideoInfo that the title reads when it is attached.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zalveno.tvui.widget.ViewAnimatorEx;

public class MaskView extends ViewAnimatorEx {

    private MaskItemTitleView titleView;
    private IPlayVideoInfo playVideoInfo;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        titleView = new MaskItemTitleView(getContext());
        addMaskView(titleView, Gravity.TOP, AnimationDirection.DOWN);
    }

    public IPlayVideoInfo getPlayVideoInfo() {
        return playVideoInfo;
    }

    /**
     * The title reads this value only in onAttachToMask, so a change made here appears on the next
     * attach.
     */
    public void setPlayVideoInfo(IPlayVideoInfo playVideoInfo) {
        this.playVideoInfo = playVideoInfo;
    }
}
