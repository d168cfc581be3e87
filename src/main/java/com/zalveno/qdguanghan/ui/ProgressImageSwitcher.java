package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.volley.RecyclingImageView;

/**
 * 带加载进度的ImageSwitcher
 */
public class ProgressImageSwitcher extends ImageSwitcher {

    public ProgressImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * The loading view stays visible until a bitmap arrives, which is then switched in; an empty
     * url or an error leaves it visible.
     */
    public void loadImage(String url, final LinearLayout loadingView) {
        loadingView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            ImageReq.load(getContext(), url, new ForceCachedImageLoader.ImageListener() {
                @Override
                public void onResponse(ForceCachedImageLoader.ImageContainer response, boolean isImmediate) {
                    if (null != response.getBitmapDrawable()) {
                        RecyclingImageView nextView = (RecyclingImageView) getNextView();
                        // The loader's drawable goes into the next view, which counts it as shown.
                        nextView.setImageDrawable(response.getBitmapDrawable());
                        loadingView.setVisibility(View.GONE);
                        showNext();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }
}
