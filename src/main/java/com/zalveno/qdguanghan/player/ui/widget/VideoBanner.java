/*
 * A player mask child that shows a banner at the bottom, with the current play id as its text. Key
 * presses never show it, and it handles none. Instead, each time buffering ends and the play
 * controller's info has a non-empty play id, it sets that id as its text and asks the play mask to
 * show the child with this view's id. setMaskType sizes the banner and its text for window mode or
 * for any other mask type.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class VideoBanner extends PlayMaskChildBase {

    private View bannerView;
    private TextView contentView;

    public VideoBanner(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_banner, this);
        // -1 is MATCH_PARENT for both sides, so the child covers the whole mask.
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        setFocusable(false);
        contentView = (TextView) findViewById(R.id.textView);
        bannerView = findViewById(R.id.bannerLayout);
    }

    @Override
    public boolean isShowKey(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer extMediaPlayer, boolean buffering) {
        super.onBufferingChanged(extMediaPlayer, buffering);
        IPlayInfo playInfo = getPlayController().getPlayInfo();
        // Only the end of buffering triggers the banner; the start of buffering is passed to the
        // base class and is otherwise ignored.
        if (!buffering && playInfo != null && !TextUtils.isEmpty(playInfo.getPlayId())) {
            setContent(playInfo.getPlayId());
            getPlayMask().showChild(this.getId());
        }
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.UP;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onShow() {

    }

    @Override
    public boolean isShowByKey() {
        return false;
    }

    @Override
    public void setMaskType(IPlayMask.MaskType maskType) {
        super.setMaskType(maskType);
        // Window mode gets the smaller text size and banner height resources, and every other mask
        // type gets the larger pair.
        if (maskType == IPlayMask.MaskType.MASK_TYPE_WINDOW) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.i_22));
            // The banner's parent must be a FrameLayout for this cast to hold.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(R.dimen.d_70dp);
            bannerView.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(R.dimen.d_100dp);
            bannerView.setLayoutParams(lp);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.i_35));
        }
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
