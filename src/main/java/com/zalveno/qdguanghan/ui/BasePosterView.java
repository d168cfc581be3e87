/*
 * A poster view that loads its image through Glide only when needed. Gaining focus, or attaching
 * to a window, schedules a load, and losing focus or detaching cancels the pending load and clears
 * the image. imageLoaded is set by the Glide listener and reset when the poster URL changes, and
 * it keeps a loaded poster from being requested again. Loads are delayed according to the item
 * position, so a row of posters starts them one after another.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.Config;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.GlideUtils;
import com.zalveno.widget.PosterViewEx;

public class BasePosterView extends PosterViewEx {

    protected GetContentListData.Content content;
    protected boolean attached = false;
    private String posterUrl;
    private boolean imageLoaded = false;
    private int position = 0;

    /**
     * Returning false lets Glide still deliver the image to the view; the listener only records
     * whether the last load succeeded.
     */
    RequestListener<Drawable> glideListener = new RequestListener<Drawable>() {
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            imageLoaded = true;
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            imageLoaded = false;
            return false;
        }
    };

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadImage();
        }
    };

    public BasePosterView(Context context) {
        super(context);
    }

    /**
     * The context must be an Activity, or the cast fails. isDestroyed exists only from API 17, so
     * older versions check isFinishing alone.
     */
    private boolean isActivityAlive() {
        Activity activity = (Activity) getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isFinishing() && !activity.isDestroyed();
        } else {
            return !activity.isFinishing();
        }
    }

    private void releaseImage() {
        imageLoaded = false;
        removeCallbacks(loadRunnable);
        ImageView poster = getForegroundView();
        if (getContext() == null || poster == null)
            return;
        Activity activity = (Activity) getContext();
        // Glide throws when it is given a destroyed activity, so the clear is skipped once the
        // activity is finishing or destroyed.
        if (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            GlideApp.with(getContext()).clear(poster);
        }
    }

    @Override
    public void onFocusStateChanged(boolean focused, int position) {
        super.onFocusStateChanged(focused, position);
        // The position is stored as the basis for the delay of later scheduleLoad calls.
        this.position = position;
        if (focused) {
            scheduleLoad();
        } else {
            releaseImage();
        }
    }

    /**
     * 从当前内容里挑选一张海报图地址
     */
    protected String chooseDisplayText(int videoStatus, int currentTvodStatus) {
        if (content == null) {
            return "";
        }
        String posterUrl = content.getPosterUrl();
        String posterWideUrl = content.getPosterWideUrl();
        String clientPosterUrl = content.getClientPosterUrl();

        String url = null;
        // The status comparison picks the preferred field: equal takes the poster, lower takes the
        // client poster and higher takes the wide poster. If that field is empty, the fields are
        // tried in a fixed order. setContent passes (0, 0), so an empty poster with a non-empty
        // wide poster returns the wide one.
        if (videoStatus == currentTvodStatus) {
            url = posterUrl;
        }
        if (videoStatus < currentTvodStatus) {
            url = clientPosterUrl;
        }
        if (videoStatus > currentTvodStatus) {
           url = posterWideUrl;
        }
        if (!TextUtils.isEmpty(url)) {
            return url;
        }


        if (!TextUtils.isEmpty(posterUrl)) {
            return posterUrl;
        }

        if (!TextUtils.isEmpty(posterWideUrl)) {
            return posterWideUrl;
        }

        if (!TextUtils.isEmpty(clientPosterUrl)) {
            return clientPosterUrl;
        }
        return "";
    }

    protected void loadImage() {
        ImageView imageView = getForegroundView();
        if (TextUtils.isEmpty(posterUrl) || !isActivityAlive() || imageLoaded) {
            return;
        }
        try {
            int heapSize = AppUtils.getHeapSize();
            // Preloading follows the heap size unless one of the two channel cases below forces it
            // off or on.
            boolean preload = heapSize >= 256;
            switch (Config.getInstance().getChannel()) {
                case CHANNEL_SHARP:
                    preload = false;
                    break;
                case CHANNEL_SKYWORTH:
                    preload = true;
                    break;
                default:
                    break;
            }
            GlideUtils.loadImage(posterUrl, imageView, preload, glideListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void scheduleLoad() {
        if (imageLoaded)
            return;
        removeCallbacks(loadRunnable);
        // The delay grows with position: position 0 waits 20 ms and position 3 waits 80 ms.
        postDelayed(loadRunnable, position * 20 + 20);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Loads on attach only when the inherited loadOnDeAttach flag is set; otherwise the load
        // waits for focus.
        if (loadOnDeAttach) {
            scheduleLoad();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        releaseImage();
        super.onDetachedFromWindow();
    }

    public void setContent(GetContentListData.Content video) {
        this.content = video;
        setPosterUrl(chooseDisplayText(0, 0));
    }

    public void setPosterUrl(String posterUrl) {
        // Only a first or changed URL resets imageLoaded, so setting the same URL again does not
        // repeat a finished load.
        if (TextUtils.isEmpty(this.posterUrl) || !this.posterUrl.equals(posterUrl)) {
            imageLoaded = false;
        }
        this.posterUrl = posterUrl;
    }
}
