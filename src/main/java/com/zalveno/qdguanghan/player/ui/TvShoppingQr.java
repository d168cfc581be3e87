/*
 * Play-mask overlay that offers payment for a shopping item during playback, showing the item's
 * image and the name of its first pay type with a positive amount. setContent picks that pay type.
 * Whether one exists then decides the number keyboard masks' keys, the linked banner's icon and
 * the menu's up key, and isShowKey lets DPAD_UP open the overlay only when a pay type exists.
 * onShow and onHide form a pair guarded by the active flag, each undoing the other's changes to
 * the menu up key, banner icon and focus. setContent must run before onShow, which reads content
 * without a null check.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

public class TvShoppingQr extends PlayMaskChildBase {
    boolean ready = false;
    /**
     * First pay type of content with a positive amount, or null when there is none; it drives
     * isShowKey, the description text and every up-key and keyboard switch.
     */
    private GetSaleDetailData.Content.PayType payType;
    private GetSaleDetailData.Content content;

    private TextView description;
    /**
     * Package-private so the show and hide animator listeners in this package can change its
     * visibility.
     */
    FrameLayout playFrame;
    ImageView playImage;
    View progressView;
    private TvShoppingSimpleBanner simpleBanner;
    /**
     * True between onShow and onHide; it makes both calls run once per pairing and stops isShowKey
     * from reopening an open overlay.
     */
    private boolean active = false;

    public TvShoppingQr(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_tv_shopping_qr, this);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        description = (TextView) findViewById(R.id.description);
        playImage = (ImageView) findViewById(R.id.shop_detail_play_img);
        description = (TextView) findViewById(R.id.description);
        playFrame = (FrameLayout) findViewById(R.id.shop_detail_play);
        progressView = findViewById(R.id.shop_detail_play_progress);
        setFocusable(true);
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        // BACK only hides this child by id here; unlike dispatchKeyEvent under MainPagePlayerMask,
        // it does not move focus anywhere.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                getPlayMask().hideChildren(getId());
                return true;
        }
        return false;
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        // Example: DPAD_UP with a pay type set and the overlay closed returns true; once onShow
        // has set active, further DPAD_UP presses return false.
        if (active) return false;
        return KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode() && payType != null;
    }

    @Override
    public void onShow() {
        if (active) return;
        active = true;
        IPlayMask playMask = getPlayMask();

        // The menu's up key is enabled while the overlay is shown; onHide sets it back to false.
        if (playMask instanceof PlayMask) {
            ((PlayMask) playMask).getMenuView().setEnableUpKey(true);
        }
        // The banner's pay icon is hidden while this panel is visible and restored by onHide.
        if (simpleBanner != null) {
            simpleBanner.setIconVisible(false);
        }
        requestFocus();
        // The progress view stays visible until a bitmap arrives; an error response leaves it
        // showing.
        ImageReq.load(getContext(),
                content.getImageUrl(),
                new ForceCachedImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }

                    @Override
                    public void onResponse(ForceCachedImageLoader.ImageContainer imageContainer, boolean b) {
                        if (imageContainer != null && imageContainer.getBitmapDrawable() != null) {
                            playImage.setImageDrawable(imageContainer.getBitmapDrawable());
                            progressView.setVisibility(View.GONE);
                        }
                    }
                });
        // Reports an event tagged with the content's id and name once per real opening, because
        // repeat calls have already returned at the active check.
        TongJi.onEvent(getContext(), "displayQRCodeAtPlaying", content.getContentId(), content.getContentName());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        IPlayMask playMask = getPlayMask();
        // Only under MainPagePlayerMask does BACK also move focus to that mask's root view after
        // this overlay hides; other masks leave BACK to handleKeyWhenShown or the superclass.
        if (playMask instanceof MainPagePlayerMask) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        cancelHideTimer();
                        getPlayMask().hideChildren(getId());
                        ((MainPagePlayerMask) getPlayMask()).rootView.requestFocus();
                        return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Places the panel at the right edge with a LEFT animation direction, the same pairing
     * VolumeController uses.
     */
    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.LEFT;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.RIGHT;
    }

    @Override
    public void onHide() {
        // Returns early unless onShow ran, so a hide without a show leaves the up key, icon and
        // focus untouched.
        if (!active) return;
        active = false;
        IPlayMask playMask = getPlayMask();
        if (playMask instanceof PlayMask) {
            ((PlayMask) playMask).getMenuView().setEnableUpKey(false);
        }
        if (simpleBanner != null) {
            simpleBanner.setIconVisible(true);
            playImage.setImageDrawable(null);

        }
        clearFocus();
    }

    @Override
    public boolean isShowByKey() {
        // CHANNEL_JSYD and CHANNEL_HWB turn off showing by key; every other channel returns true.
        switch (Config.getInstance().getChannel()) {
            case CHANNEL_JSYD:
            case CHANNEL_HWB:
                return false;
        }
        return true;
    }

    public void setContent(GetSaleDetailData.Content content) {
        // A null argument is ignored, and the previous content and pay type stay in place.
        if (content == null) return;
        this.content = content;
        // Reset first so that content whose pay types all have amount 0, or an empty list, leaves
        // payType null. Example: amounts 0, 30 and 50 pick the entry with 30.
        payType = null;
        for (GetSaleDetailData.Content.PayType i : content.getPayTypes()) {
            if (i.getAmount() > 0) {
                payType = i;
                break;
            }
        }
        // When there is something to pay, both number keyboard masks have their keys turned off
        // through class-level setters and the pay type's name becomes the description; otherwise
        // the keys are turned back on and the description keeps its old text.
        if (payType != null) {
            SmallNumberKeyboardMask.setEnableKey(false);
            NumberKeyboardMask.setEnableKey(false);
            description.setText(payType.getName());
        } else {
            SmallNumberKeyboardMask.setEnableKey(true);
            NumberKeyboardMask.setEnableKey(true);
        }
        if (simpleBanner != null) {
            simpleBanner.setIconVisible(payType != null);
        }
        IPlayMask playMask = getPlayMask();
        // MainPagePlayerMask is tested before PlayMask, so a mask that is both takes this first
        // branch.
        if (playMask instanceof com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask) {
            PlayerMenuView menuView = ((com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask) playMask).getMenuView();
            // The menu's up key is enabled only when there is nothing to pay, because otherwise
            // DPAD_UP routes to this overlay (see isShowKey).
            menuView.setEnableUpKey(payType == null);
        } else if (playMask instanceof PlayMask) {
            ((PlayMask) playMask).getMenuView().setEnableUpKey(payType == null);
        }
    }

    public void setTvShoppingSimpleBanner(TvShoppingSimpleBanner banner) {
        this.simpleBanner = banner;
        // The banner must be non-null; its icon is synced to the current payType at once, so this
        // may be called before or after setContent.
        this.simpleBanner.setIconVisible(this.payType != null);
    }
}
