/*
 * Poster tile pairing a network image with a name label. It reports the image as the view around
 * which focus decoration is positioned, and switches the label between a highlighted look and a
 * plain one.
 */
package com.zalveno.qdguanghan.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.IFocusPos;

public class PosterView extends LinearLayout implements IFocusPos {

    private NetworkImageView posterImage;

    private TextView nameText;

    @Override
    public int getRoundFocusRes() {
        return 0;
    }

    @Override
    public int getRoundRadius() {
        return 0;
    }

    /**
     * Focus decoration is placed around the image alone, not the whole tile with its label.
     */
    @Override
    public View getFocusPosView() {
        return posterImage;
    }

    public void setDefaultImage(int imgId) {
        posterImage.setDefaultImageResId(imgId);
    }

    public void setPosterName(String name) {
        nameText.setText(name);
    }

    /**
     * On gives white text with a 30-pixel blue glow centred on it (zero offsets). Off gives the
     * blunt_color resource and a zero-radius shadow, which removes the glow.
     */
    public void setTextLayer(boolean on) {
        if (on) {
            nameText.setTextColor(Color.WHITE);
            nameText.setShadowLayer(30, 0, 0, Color.BLUE);
        } else {
            int color = this.getContext().getResources().getColor(R.color.blunt_color);
            nameText.setTextColor(color);
            nameText.setShadowLayer(0, 0, 0, 0);
        }
    }

    protected PosterView() {
        super(null);
    }
}
