/*
 * Full-screen loading overlay for the player mask. It shows a spinning icon or a blinking widget,
 * the title and a download-speed text while playback prepares, stops or buffers, and hides once
 * progress resumes. Player callbacks (onStop, onInfo, onPlayerEvent, onPlaying, onResume) update
 * position-tracking fields and call showLoading. Except on the XSJ channel, showLoading debounces
 * through an 800 ms Timer before showBuffering asks the PlayMask to show or hide this child. Timer
 * callbacks post back to the view before touching widgets. It also delays the controller's
 * prepare-complete step by three seconds through a one-shot overrider and, for sale content, loads
 * one advert image into the background.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.qdguanghan.player.data.PlayInfoSale;
import com.zalveno.qdguanghan.player.ui.widget.LoadingBlinkWidget;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingViewFull extends PlayMaskChildBase {

    /**
     * Pending delayed prepare-complete task; it is replaced on each override and cancelled by
     * onReset and destroy.
     */
    private Timer prepareTimer;

    /**
     * Debounce timer for showLoading; each new request cancels the previous one, so only the last
     * request within 800 ms takes effect.
     */
    private Timer showTimer;

    private View loadingLayout = null;
    private ImageView backgroundView = null;
    private TextView titleView = null;
    private TextView textView = null;
    private ImageView loadingIcon = null;
    private LoadingBlinkWidget blinkWidget = null;

    /**
     * True between a buffering-start info event and the matching end; onPlaying keeps the overlay
     * up while it is set.
     */
    private boolean isBuffering = false;
    /**
     * Set by onStop so that progress events cannot hide the overlay until onBufferingChanged or
     * onPlaying clears it.
     */
    private boolean suppressBuffer = false;
    /**
     * Position from the previous player event; -1 means no sample yet, which also disables the
     * progress check because that check needs a positive value.
     */
    private int lastPosition = -1;
    /**
     * Position recorded by onStop; a progress step that starts from it is not taken as playback
     * resuming.
     */
    private int seekPosition = -1;
    /**
     * Position recorded at buffering start, so the first step out of a buffering pause does not
     * hide the overlay.
     */
    private int bufferStartPosition = -1;

    /**
     * Limits showAd to the first time this instance shows the overlay for sale content.
     */
    private boolean adShown = false;

    /**
     * One-shot overrider: it unregisters itself, then runs the controller's completion task on the
     * UI thread 3000 ms later, so only the first prepare after setPlayController is delayed.
     */
    private IPlayController.PrepareComplateOverrider prepareOverrider = new IPlayController.PrepareComplateOverrider() {
        @Override
        public void overridePrepareComplete(final Runnable task) {
            getPlayController().setPrepareCompleteOverrider(null);
            cancelPrepareTimer();
            prepareTimer = new Timer();
            prepareTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer threads are not the UI thread, so the task is posted to the view's
                    // handler.
                    post(task);
                }
            }, 3000);
        }
    };

    public LoadingViewFull(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void setPlayController(IPlayController playController) {
        super.setPlayController(playController);
        if (playController != null) {
            // Registered for each new controller; the overrider removes itself after its first
            // use.
            playController.setPrepareCompleteOverrider(prepareOverrider);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Drops a pending prepare-complete task so it cannot run against the reset player.
        cancelPrepareTimer();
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
        // Restarts the speed sampler; the text stays empty until the second sample, about two
        // seconds later.
        startSpeedTimer();
        IPlayInfo info = getPlayController().getPlayInfo();
        if (info != null) {
            titleView.setText(info.getTitle());
        }
        if (blinkWidget == null) return;
        blinkWidget.startBlink();
        // The prompt header child is hidden while the blink widget is on screen.
        if (blinkWidget.getVisibility() == View.VISIBLE) {
            getPlayMask().hideChild(PlayMask.getPromptHeaderId());
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onPlayerEvent(int what, int percentOrPosition, int extra) {
        super.onPlayerEvent(what, percentOrPosition, extra);
        // A forward step from a positive previous position means playback advanced, except when
        // that previous position was the buffer-start or stop position. Example: lastPosition 4000
        // with bufferStartPosition 4000 and a new value of 4500 keeps the overlay; the next step
        // from 4500 to 5000 hides it.
        if (!suppressBuffer) {
            if (lastPosition > 0 && lastPosition < percentOrPosition
                    && lastPosition != bufferStartPosition && lastPosition != seekPosition) {
                showLoading(false);
            }
        }
        // Recorded even while suppressed, so the next comparison uses the latest sample.
        lastPosition = percentOrPosition;
    }

    @Override
    public void onStop(IExtMediaPlayer mp, int position) {
        super.onStop(mp, position);
        // Marks where the overlay appeared, so the first progress step after it does not count as
        // movement.
        seekPosition = position;
        suppressBuffer = true;
        showLoading(true);
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer mp, boolean isBuffering) {
        super.onBufferingChanged(mp, isBuffering);
        // Clears all position tracking and shows the overlay, whatever flag value is passed in.
        lastPosition = -1;
        seekPosition = -1;
        bufferStartPosition = -1;
        suppressBuffer = false;
        this.isBuffering = false;
        showLoading(true);
    }

    @Override
    public void onPlaying(IExtMediaPlayer mp) {
        super.onPlaying(mp);
        suppressBuffer = false;
        // Buffering started through onInfo keeps the overlay up until the buffering-end event.
        if (isBuffering) return;
        showLoading(false);
    }

    /**
     * Runs on the UI thread, either directly or through the debounce post. Showing starts the
     * rotation only when the blink widget is not visible and the icon is still INVISIBLE, so
     * repeated calls do not restart the animation.
     */
    final void showBuffering(boolean show) {
        Log.i("", "bufferTimer...doShow:" + show);
        if (show) {
            if (blinkWidget.getVisibility() != View.VISIBLE
                    && loadingIcon.getVisibility() == View.INVISIBLE) {
                loadingIcon.setVisibility(View.VISIBLE);
                Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.clockwise_rotation);
                rotation.setRepeatCount(Animation.INFINITE);
                loadingIcon.startAnimation(rotation);
            }
            if (getPlayController().getPlayInfo() instanceof PlayInfoSale && !adShown) {
                adShown = true;
                showAd();
            }
            getPlayMask().showChild(getId());
        } else {
            getPlayMask().hideChild(getId());
        }
    }

    public void showLoading(final boolean show) {
        Log.i("", "bufferTimer...show:" + show);
        // Checked when the request is made: asking for the state already on screen does nothing
        // and leaves any pending opposite request in place.
        if (isShown() == show) return;
        // On the XSJ channel the change applies at once, without the 800 ms debounce.
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_XSJ) {
            showBuffering(show);
            return;
        }
        cancelShowTimer();
        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showBuffering(show);
                    }
                });
            }
        }, 800);
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.NONE;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.CENTER;
    }

    @Override
    public boolean onInfo(IExtMediaPlayer mp, int val, int extra) {
        boolean result = false;
        // Buffering start falls through into the end case with result true, which shows the
        // overlay and sets isBuffering; a buffering end alone passes false to both.
        switch (val) {
            // buffering start
            case 701:
                result = true;
                // Remembers where buffering began, so onPlayerEvent ignores the step out of that
                // position.
                bufferStartPosition = lastPosition;
            // buffering end
            case 702:
                showLoading(result);
                isBuffering = result;
                break;
            default:
                break;
        }
        // The base class decides the return value; the local result only drives the overlay.
        return super.onInfo(mp, val, extra);
    }

    @Override
    public boolean isShowByKey() {
        return false;
    }

    private void cancelShowTimer() {
        if (null != showTimer) {
            showTimer.cancel();
            showTimer = null;
        }
    }

    private void cancelPrepareTimer() {
        if (null != prepareTimer) {
            prepareTimer.cancel();
            prepareTimer = null;
        }
    }

    private void cancelSpeedTimer() {
        if (null != speedTimer) {
            speedTimer.cancel();
            speedTimer = null;
        }
    }

    private void initView(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.buffer_center_full, this, true);
        textView = (TextView) findViewById(R.id.text);
        titleView = (TextView) findViewById(R.id.title);
        loadingIcon = (ImageView) findViewById(R.id.loading);
        loadingLayout = findViewById(R.id.loading_layout);
        blinkWidget = (LoadingBlinkWidget)findViewById(R.id.loading_blink);
        backgroundView = (ImageView) findViewById(R.id.background);
    }

    private void showAd() {
        // Uses cached advertising data; nothing happens if the data, the content entry or its
        // image URL is absent.
        final GetADsData data = (GetADsData) DataManager.getInstance().get(GetADsData.class.getName());
        if (data == null) return;
        GetADsData.Content content = data.getAdContent("51");
        if (content == null ||
                TextUtils.isEmpty(content.getImageUrl())) return;
        ImageReq.load(getContext(), content.getImageUrl(), new ForceCachedImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ForceCachedImageLoader.ImageContainer container, boolean isImmediate) {
                backgroundView.setImageDrawable(container.getBitmapDrawable());
                // Ten seconds after the image arrives, the overlay hides itself if it is still
                // visible and attached to a mask.
                scheduleTask(new Runnable() {
                    @Override
                    public void run() {
                        if (getVisibility() == View.VISIBLE && getPlayMask() != null) {
                            getPlayMask().hideChild(getId());
                        }
                    }
                }, 10000);
            }
        });
    }

    /**
     * Samples are written on the Timer thread. lastRxBytes stays 0 until the first sample, which
     * suppresses the first display.
     */
    private Timer speedTimer = null;
    double currentRxBytes = 0;
    double lastRxBytes = 0;

    private void startSpeedTimer() {
        cancelSpeedTimer();
        textView.setText("");
        speedTimer = new Timer();
        speedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                currentRxBytes = TrafficStats.getTotalRxBytes();
                if (lastRxBytes != 0) {
                    post(new Runnable() {
                        // Captured when the runnable is built, so later samples cannot change the
                        // shown value. It is the byte difference over one two-second period in
                        // units of 1024 bytes, e.g. 204800 bytes gives 200.0.
                        double speedKb = (currentRxBytes - lastRxBytes) / 1024;
                        @Override
                        public void run() {
                            textView.setText(getContext().getString(R.string.download_speed_tips, speedKb));
                        }
                    });
                }
                lastRxBytes = currentRxBytes;
            }
        }, 0, 2000);//2000mm表示两秒,计算一次流量
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void onFocusChanged(boolean isFocused) {
        super.onFocusChanged(isFocused);
        if (isFocused) {
            // Only the background of backgroundView changes; an advert image set by showAd stays
            // in place.
            backgroundView.setBackgroundResource(R.color.detail_page_bg_color);
        } else {
            backgroundView.setBackgroundResource(R.drawable.player_loading);
        }
    }

    @Override
    public void onResume(IExtMediaPlayer mp) {
        super.onResume(mp);
        // Playback resumed: every loading visual is hidden and both backgrounds are cleared, while
        // the child itself is hidden through showLoading and may wait out the 800 ms debounce.
        backgroundView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        blinkWidget.stopBlink();
        blinkWidget.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.INVISIBLE);
        showLoading(false);
        setBackgroundResource(0);
        backgroundView.setBackgroundResource(0);
    }

    @Override
    public void destroy() {
        super.destroy();
        cancelSpeedTimer();
        cancelPrepareTimer();
    }

}
