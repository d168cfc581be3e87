/*
 * A ViewPager that cancels each page's horizontal slide and moves the page vertically by the same
 * fraction instead.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages slide vertically: each page is moved back across and down by its
 * offset.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages are laid out side by side, so each one is shifted back by its own offset
                // across and moved the same fraction of its height down. For example, at position
                // -1 a page is moved one width right and one height up.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }
}
