/*
 * Top-anchored banner child of the play mask that runs the content's description through a flip
 * view and carries the pay icon that TvShoppingQr toggles. Keys never open it: it shows itself one
 * second after buffering starts once content is set, and it posts its own hide on reset. onShow
 * collapses the container when the description is blank, and onHide and destroy stop the flipping.
 */
package com.zalveno.qdguanghan.player.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.ui.widget.TextFlipView;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class TvShoppingSimpleBanner extends PlayMaskChildBase {
    private FrameLayout container;
    private TextFlipView flipView;
    private ImageView icon;
    private GetSaleDetailData.Content content;

    protected TvShoppingSimpleBanner() {
        super(null);
    }

    private void showMe() {
        getPlayMask().showChildren(getId());
    }

    private void hideMe() {
        getPlayMask().hideChildren(getId());
    }

    /**
     * With a null icon this does nothing.
     */
    public void setIconVisible(boolean visible) {
        if (icon != null) {
            icon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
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
        String text = content.getDescription();
        // Trimming first means a description made only of spaces collapses the container just as
        // an empty one does.
        if (TextUtils.isEmpty(text.trim())) {
            container.setVisibility(GONE);
        } else {
            container.setVisibility(VISIBLE);
            flipView.setText(text);
            flipView.startFlipping(-1, null);
        }
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer mp, boolean isEnd) {
        super.onBufferingChanged(mp, isEnd);
        // Each buffering start with content set queues its own delayed show; isEnd true schedules
        // nothing.
        if (!isEnd && content != null) {
            postDelayed(this::showMe, 1000);
        }
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.DOWN;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.TOP;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (flipView != null) {
            flipView.stop();
        }
    }

    @Override
    public void onHide() {
        flipView.stop();
    }

    @Override
    public boolean isShowByKey() {
        return false;
    }

    public void setContent(GetSaleDetailData.Content content) {
        // Null is ignored and earlier content is kept; until content is set, buffering never
        // schedules a show.
        if (content == null) return;
        this.content = content;
    }

    @Override
    public void onReset() {
        super.onReset();
        // Posted rather than called directly, so the hide runs after the current message on the
        // view's queue finishes.
        post(this::hideMe);
    }
}
