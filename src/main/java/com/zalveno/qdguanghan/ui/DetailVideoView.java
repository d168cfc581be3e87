/*
 * Wraps one PlayViewV2 in a focusable frame that starts in small-screen mode, and a click toggles
 * full screen. bindContent must come before the first startIfPlayable, which builds the play info
 * from the preview video's URL; every later call only resumes. Pause and resume do nothing until
 * that first start.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.utils.AppUtils;

import org.json.JSONObject;

/**
 * The product's preview video, a small player on the first page of the detail's preview; OK turns
 * it full screen. Its play starts the first time its page is shown, then pauses and resumes.
 */
public class DetailVideoView extends FrameLayout {
    private final PlayViewV2 playView;
    private GetSaleDetailData.Content content;
    private boolean started = false;

    public DetailVideoView(Context context) {
        super(context);
        setFocusable(true);
        playView = new PlayViewV2(context, !AppUtils.supportTextureSmallScreen());
        playView.setFullScreen(false);
        playView.setRootView(this);
        // The context must be an Activity; any other context fails this cast.
        playView.attachTo(this, (Activity) context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playView.toggleFullScreen();
            }
        });
    }

    public void bindContent(GetSaleDetailData.Content content) {
        this.content = content;
    }

    public void startIfPlayable() {
        if (started) {
            resumeIfPlayable();
            return;
        }
        // The URL is JSON-quoted, so quotes or backslashes in it keep the play info a valid JSON
        // object.
        String playInfo = "{\"playUrl\":" + JSONObject.quote(content.getPreviewVideo().getPlayUrl()) + "}";
        playView.startPlay(PlayInfoFactory.getInstance().createPlayInfo(getContext(), "com.zalveno.action.player", playInfo));
        // Set after startPlay, so every later call takes the resume branch instead of starting
        // again.
        started = true;
    }

    public void resumeIfPlayable() {
        if (started) {
            playView.resume();
        }
    }

    public void pauseIfPlayable() {
        if (started) {
            playView.pause2();
        }
    }

    public void setOnToggleFullScreenListener(PlayViewBase.OnToggleFullScreenListener listener) {
        playView.setOnToggleFullScreenListener(listener);
    }
}
