/*
 * Shows one picture of the bound content with its one-based index, wrapping at both ends. A posted
 * runnable moves on by one and posts itself again, so the show goes on until the view is detached,
 * and a manual LEFT or RIGHT restarts the wait. bindContent must come first, since show reads its
 * list.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;

import java.util.List;

/**
 * The product's pictures, one at a time with its index; the slide show moves on every few
 * seconds, and LEFT/RIGHT move by hand while it has focus.
 */
public class ImageGalleryView extends FrameLayout {
    private static final long SLIDE_MILLIS = 3000;

    private RecyclingNetworkImageView imageView;
    private TextView indexView;
    private List<GetSaleDetailData.Content.Pic> images;
    private int position = 0;

    /**
     * Wraps from the last picture to the first and posts itself again, so the show never ends by
     * itself.
     */
    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            show(position + 1);
            postDelayed(this, SLIDE_MILLIS);
        }
    };

    public ImageGalleryView(Context context) {
        super(context);
        setFocusable(true);
        LayoutInflater.from(context).inflate(R.layout.view_image_gallery, this, true);
        imageView = (RecyclingNetworkImageView) findViewById(R.id.image_gallery_image);
        indexView = (TextView) findViewById(R.id.image_gallery_index);
    }

    public void bindContent(GetSaleDetailData.Content content) {
        images = content.getGalleryImages();
        show(0);
    }

    private void show(int index) {
        // Adding the size before the modulo wraps both ways: with 5 pictures, 5 becomes 0 and -1
        // becomes 4.
        position = (index + images.size()) % images.size();
        imageView.setImageUrl(images.get(position).getUrl());
        indexView.setText(getResources().getString(R.string.gallery_index_fmt, position + 1, images.size()));
    }

    public void focusContent() {
        requestFocus();
    }

    public void startSlideshow() {
        // Removed first, so repeated calls leave only one slide queued.
        removeCallbacks(nextSlide);
        postDelayed(nextSlide, SLIDE_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the runnable would keep posting itself after the view left the window.
        removeCallbacks(nextSlide);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Manual moves stop at the ends: LEFT on the first picture and RIGHT on the last go to the
        // default handling, even though the show itself wraps.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position > 0
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position < images.size() - 1) {
            show(position + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1));
            startSlideshow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
