/*
 * Bottom overlay line whose text depends on the current play info. Live content shows defaultText,
 * and anything else, including no play info, shows activeText. It is shown together with the
 * prompt header when buffering ends, and onResume arms a hide timer for both. It never consumes
 * keys and never treats a key as its show key.
 */
package com.zalveno.qdguanghan.player.ui;

import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class PromptFooter extends PlayMaskChildBase {
    private TextView textView;

    private String defaultText;

    private String activeText;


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
        // Without a text view there is nothing to update.
        if (textView == null) {
            return;
        }
        IPlayController pc = getPlayController();
        IPlayInfo pi = pc == null ? null : pc.getCurrentPlayInfo();

        if (pi != null && pi.isLive()) {
            textView.setText(defaultText);
        }
        else {
            textView.setText(activeText);
        }
    }

    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.UP;
    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean isShowByKey() {
        return true;
    }

    @Override
    public void onResume(IExtMediaPlayer mp) {
        super.onResume(mp);

        // Arms the hide timer for this footer together with the prompt header id supplied by
        // PlayMask.
        setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
    }
    @Override
    public void onBufferingChanged(IExtMediaPlayer mp, boolean buffering) {
        super.onBufferingChanged(mp, buffering);

        if(!buffering) {
            // Only the end of buffering shows the pair; the start of buffering does nothing here.
            getPlayMask().showChildren(getId(), PlayMask.getPromptHeaderId());
        }
    }

    protected PromptFooter() {
        super(null);
    }

}
