/*
 * Embeds a player view that can jump between five equal segments of the current item, records each
 * play as a timed analytics event, and supplies its own mask. An inner observer is added to the
 * play controller on attach and removed on detach; it copies each player event's position and
 * duration into fields that the seek methods read. The embedded mask also writes those fields and
 * zeroes them when buffering ends. Two inner classes offer a still-image child, shown on reset and
 * hidden on resume, and a mask that holds it, while createPlayMask builds and caches a separate
 * PlayMask.
 */
package com.zalveno.qdguanghan.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.android.volley.VolleyError;
import com.zalveno.appbase.app.AppManager;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.playerbase.PlayObserverAdapter;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

import java.util.List;

public class PlayView extends PlayViewBase {
    /**
     * Number of equal segments used by the seek methods. Position and duration change through the
     * player events that playObserver hears.
     */
    private final int stepCount = 5;
    /**
     * Last length and position reported by player events; while duration is zero both seek methods
     * return at once.
     */
    private int duration = 0;
    private int position = 0;
    /**
     * Built on the first createPlayMask call and returned by every later call, so each PlayView
     * hands the base class one mask instance.
     */
    private PlayMask createdMask = null;

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void seekForward() {
        if (duration == 0)
            return;
        // Integer division picks the segment holding the position. With duration 100000 each
        // segment is 20000 long, so position 45000 is index 2 and the seek goes to 60000, the
        // start of the next segment. From index 4 the seek lands on 100000, the end, and at index
        // 5 (position at the very end) nothing happens.
        int index = position / (duration / stepCount);
        if (index < stepCount)
            getPlayController().seekTo(duration / stepCount * (index + 1));
    }

    public void seekBackward() {
        if (duration == 0)
            return;
        // Jumps to the start of the previous segment rather than back by a fixed amount. Position
        // 45000 of 100000 is index 2, so it seeks to 20000; any position inside the first segment
        // (index 0) is left alone.
        int index = position / (duration / stepCount);
        if (index > 0)
            getPlayController().seekTo(duration / stepCount * (index - 1));
    }

    @Override
    public boolean onPlayError(ErrorType type, int code, final String message) {
        return false;
    }

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow, so it only hears
     * events while the view is attached.
     */
    private IPlayObserver playObserver = new PlayObserverAdapter() {

        @Override
        public void onPlayerEvent(int position, int duration, int bufferPercentage) {
            // These values stay as last reported until the next event or until the embedded mask
            // clears them on the end of buffering.
            PlayView.this.duration = duration;
            PlayView.this.position = position;
        }

        @Override
        public void onPrepare(IExtMediaPlayer mediaPlayer) {
            super.onPrepare(mediaPlayer);
            // Starts the timed playVideo analytics event keyed by the item's alias and content
            // name. onReset ends it with the same two values, read again at that moment from the
            // controller's play info.
            if (getPlayController() != null) {
                IPlayInfo info = getPlayController().getPlayInfo();
                if (info != null)
                    TongJi.onEventStart(getContext(), "playVideo", info.getAlias(), info.getContentName());
            }
        }

        @Override
        public void onReset() {
            super.onReset();
            if (getPlayController() != null) {
                IPlayInfo info = getPlayController().getPlayInfo();
                if (info != null)
                    TongJi.onEventEnd(getContext(), "playVideo", info.getAlias(), info.getContentName());
            }
        }

    };

    @Override
    public boolean onPlayNext() {
        return false;
    }

    @Override
    public boolean onPlayEnd() {
        return false;
    }

    //播放重置时显示、恢复播放时隐藏的静态图片
    public class StillPlayImage extends PlayMaskChildBase {
        protected StillPlayImage() {
            super(null);
        }

        @Override
        public void destroy() {
            super.destroy();
        }

        @Override
        public void onHide() {

        }

        /**
         * Never shown by a key and reports every key as unhandled, so it only appears and
         * disappears through onReset and onResume.
         */
        @Override
        public boolean isShowByKey() {
            return false;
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
        public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
            return ViewAnimatorEx.AnimationDirection.CENTER;
        }

        @Override
        public int getMaskGravity() {
            return android.view.Gravity.CENTER;
        }

        @Override
        public void onShow() {

        }

        public void setImageUrl(String url) {
            // A null or empty url leaves any current background in place.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ForceCachedImageLoader.ImageListener listener = new ForceCachedImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }

                @Override
                public void onResponse(final ForceCachedImageLoader.ImageContainer container, boolean imageAppeared) {
                    // A response without a bitmap is skipped so the previous background stays; a
                    // loaded image becomes this child's background.
                    BitmapDrawable bitmap = container.getBitmapDrawable();
                    if (bitmap == null)
                        return;
                    StillPlayImage.this.setBackgroundDrawable(bitmap);
                }
            };
            ImageReq.load(getContext(), url, listener);
        }

        @Override
        public void onReset() {
            super.onReset();
            // Asks the enclosing mask to show this child by id whenever playback resets; onResume
            // hides it again once playback continues.
            getPlayMask().showChild(getId());
        }

        @Override
        public void onResume(IExtMediaPlayer mediaPlayer) {
            super.onResume(mediaPlayer);
            getPlayMask().hideChild(this.getId());
        }

    }

    /**
     * A mask whose common children are an optional info child and the still image, which it shows
     * right after setup; it also mirrors player progress into the owner's fields.
     */
    public class PlayMaskEmbeded extends PlayMaskBase {
        PlayView owner;
        private StillPlayImage stillImage = new StillPlayImage();
        private PlayMaskChildBase infoChild;

        protected PlayMaskEmbeded() {
            super(null);
        }

        @Override
        public void onProgress(IExtMediaPlayer mp, int percent) {
        }

        @Override
        public void onBufferingChanged(IExtMediaPlayer mp, boolean buffering) {
            super.onBufferingChanged(mp, buffering);
            // When buffering stops, the owner's duration and position drop to zero, so both seek
            // methods do nothing until the next player event refills them.
            if (!buffering) {
                owner.duration = 0;
                owner.position = 0;
            }
        }

        @Override
        public void setMaskType(IPlayMask.MaskType type) {
        }

        //设置默认视频封面
        public void setStillImage(String imagUrl) {
            stillImage.setImageUrl(imagUrl);
        }

        private void showStillChild() {
            this.showChild(stillImage.getId());
        }

        @Override
        public void initCommonChildren(List<PlayMaskChildBase> children) {
            // The info child, when set, is added ahead of the still image.
            if (infoChild != null)
                children.add(infoChild);
            children.add(stillImage);

            // Posted instead of called directly, so the still image is shown on a later pass of
            // the view's message queue, after initCommonChildren has returned.
            post(() -> showStillChild());
        }

        @Override
        public void onPlayerEvent(int type, int data1, int data2) {
            super.onPlayerEvent(type, data1, data2);
            // Copies data1 into the owner's duration and the type argument into its position, the
            // same fields the owner's observer fills.
            owner.duration = data1;
            owner.position = type;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, which passes the same observer
        // instance.
        getPlayController().addPlayObserver(playObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getPlayController().removePlayObserver(playObserver);
    }

    /**
     * Only a PlayMaskEmbeded shows a still image; createPlayMask makes a PlayMask, and no mask
     * exists before attachTo, so the url is then ignored.
     */
    public void setStillImageUrl(String mImagStillUrl) {
        if (getPlayMask() instanceof PlayMaskEmbeded)
            ((PlayMaskEmbeded) getPlayMask()).setStillImage(mImagStillUrl);
    }

    @Override
    public PlayMaskBase createPlayMask() {
        if (createdMask == null)
            createdMask = new PlayMask(getContext());
        return createdMask;
    }

    @Override
    public boolean useTextureView() {
        // TextureView is used only when the base class allows it and ro.yunos.product.chip is
        // empty or lacks the amlogic substring; a value such as amlogic-t1 has index 0, so the
        // result is false.
        if (super.useTextureView()) {
            String chip = AppManager.getSystemProperty("ro.yunos.product.chip");
            return TextUtils.isEmpty(chip) || chip.indexOf("amlogic") < 0;
        }
        return false;
    }
}
