/*
 * Top overlay that shows the current play info's title and second title. The titles are filled
 * only in full-screen mask mode and only when play info exists; otherwise the views keep whatever
 * text they hold. It appears when buffering ends, and onResume arms a 3000 ms hide timer. It
 * consumes no keys, and no key counts as its show key.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class PromptHeader extends PlayMaskChildBase {
    private TextView titleView1;
    private TextView titleView2;

    public PromptHeader(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Full width with wrapped height; padding only on the left and top offsets the titles from the
     * corner.
     */
    private void initView(Context context) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        LayoutInflater.from(context).inflate(R.layout.view_prompt_header, this, true);

        int padding = getResources().getDimensionPixelSize(R.dimen.d_20dp);
        setPadding(padding, padding, 0, 0);

        titleView1 = (TextView)findViewById(R.id.promptTitle1);
        titleView2 = (TextView)findViewById(R.id.promptTitle2);
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        return false;
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        return false;
    }

    @Override
    public void onShow() {
        IPlayController pc = getPlayController();
        // In a window mask, or without a controller, onShow leaves the titles untouched.
        if (null == pc || getPlayMask().getMaskType() != IPlayMask.MaskType.MASK_TYPE_FULLSCREEN) {
            return ;
        }
        IPlayInfo pi = pc.getCurrentPlayInfo();
        if(pi == null) {return;}
        titleView1.setText(pi.getTitle());
        titleView2.setText(pi.getTitle2());
    }

    @Override
    public int getMaskGravity() {
        return Gravity.TOP;
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.DOWN;
    }

    @Override
    public void onHide() {
        // Clearing on hide means a later show that skips the fill leaves the header blank rather
        // than showing stale titles.
        titleView1.setText("");
        titleView2.setText("");
    }

    @Override
    public boolean isShowByKey() {
        return true;
    }

    @Override
    public void onResume(IExtMediaPlayer mp) {
        super.onResume(mp);

        setHideMeTimer(3000L);
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer mp, boolean buffering) {
        super.onBufferingChanged(mp, buffering);

        if(!buffering) {
            getPlayMask().showChild(getId());
        }
    }

}
