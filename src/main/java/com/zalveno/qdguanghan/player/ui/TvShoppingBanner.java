/*
 * Shows a product's name and price in a flipping text view at the top of the player, and on d-pad
 * up drops down a larger banner image. It can be shown only after setContent has supplied non-null
 * content. On resume it asks the mask to show it after five seconds, unless the last buffering
 * callback reported buffering. The flip view is started with a callback that hides this child, and
 * hiding stops the flip and slides the banner back up. Back first collapses an expanded banner and
 * only then hides the overlay.
 */
package com.zalveno.qdguanghan.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.ui.widget.TextFlipView;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class TvShoppingBanner extends PlayMaskChildBase {

    private ImageView arrowUp;
    private FrameLayout bannerLayout;
    private ImageView imageView;
    private View loadingView;
    private TextFlipView textFlip;
    private GetSaleDetailData.Content content;
    /**
     * Whether the banner is dropped down; setExpanded returns early when the value is unchanged.
     */
    boolean expanded;
    /**
     * Mirrors the latest buffering flag, which decides whether onResume schedules the delayed
     * show.
     */
    private boolean startedFromPlayer;

    private void hideMask() {
        getPlayMask().hideChild(getId());
    }

    private void showMask() {
        getPlayMask().showChild(getId());
    }

    private void setExpanded(boolean value) {
        if (this.expanded == value)
            return;

        this.expanded = value;

        // Expanding loads the content's image; an error leaves the loading view showing, while a
        // bitmap replaces it.
        if (value) {
            ImageReq.load(getContext(), this.content.getImageUrl(),
                    new ForceCachedImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ForceCachedImageLoader.ImageContainer container, boolean isImmediate) {
                            if (container != null && container.getBitmapDrawable() != null) {
                                imageView.setImageDrawable(container.getBitmapDrawable());
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });

            // Slides the banner to its laid-out position over 300 ms and makes it visible as the
            // slide starts.
            bannerLayout.animate().setDuration(300).translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            bannerLayout.setVisibility(View.VISIBLE);
                        }
                    });
        } else {

            // Slides it up by top plus height, for example -240 for top 40 and height 200, so its
            // bottom edge meets the parent's top; it turns invisible at the end.
            bannerLayout.animate()
                    .setDuration(300).translationY(-bannerLayout.getTop() - bannerLayout.getHeight())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            bannerLayout.setVisibility(View.INVISIBLE);
                        }
                    });

        }

        // The up arrow hint shows only while the banner is collapsed.
        this.arrowUp.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        // Back and d-pad up report true; every other key reports false.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
            return true;
        }
        return false;
    }

    @Override
    public void onShow() {
        this.requestFocus();

        // Parks the banner above the view and hides it, so only the flipping text shows until
        // d-pad up.
        bannerLayout.setTranslationY(-bannerLayout.getTop()
                - bannerLayout.getHeight());
        bannerLayout.setVisibility(View.INVISIBLE);

        String price;
        // Assumes content is set; isShowByKey only allows showing when it is not null.
        price = content.getContentName().trim() + "\n"
                + content.getPrice();
        textFlip.setText(price);
        textFlip.startFlipping(3, () -> hideMask());
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer mediaPlayer,
                                   boolean isBuffering) {
        super.onBufferingChanged(mediaPlayer, isBuffering);
        // A true value here stops the next onResume from scheduling the automatic show.
        startedFromPlayer = isBuffering;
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

        // The flip view may be null here, so it is stopped only when present.
        if (textFlip != null) {
            textFlip.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                // Expands only while this view and its ancestors are visible; otherwise up falls
                // through to super.
                if (isShown()) {
                    setExpanded(true);
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_BACK:
                cancelHideTimer();
                // The first back collapses an expanded banner; back with the banner collapsed
                // hides the overlay.
                if (expanded)
                    setExpanded(false);
                else
                    hideMask();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHide() {
        // Stops the flip so its callback does not hide again, then collapses the banner if it was
        // expanded.
        clearFocus();
        textFlip.stop();

        setExpanded(false);
    }

    @Override
    public boolean isShowByKey() {
        return content != null;
    }

    public void setContent(GetSaleDetailData.Content content) {
        // Null is ignored, so earlier content stays in use.
        if (content == null) {
            return;
        }

        this.content = content;
    }

    @Override
    public void onResume(IExtMediaPlayer player) {
        super.onResume(player);
        // Posts the show 5000 ms after resume, only with content set and when the last buffering
        // report was not true.
        if (!startedFromPlayer && content != null)
            postDelayed(
                    () -> showMask(), 5 * 1000);
    }

    protected TvShoppingBanner() {
        super(null);
    }

}
