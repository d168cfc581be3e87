/*
 * Adjusts upward focus movement in a layout that holds a content LinearLayout, whose first child
 * is a top bar, and a Win8ViewPager. When focus is in the pager at its top and has nowhere further
 * up to go, it posts EVENT_SHOW_TOP on the default EventBus and moves focus toward the content
 * layout. It also stops upward moves from leaving the content layout.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.EventEnum;
import com.zalveno.widget.Win8ViewPager;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.EventBus;

/**
 * 焦点从页面顶端向上移出时通知显示顶部栏
 */
public class MainLinearLayout extends LinearLayout {
    private Win8ViewPager viewPager;
    private LinearLayout contentLayout;

    public MainLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        final View superSearch = super.focusSearch(focused, direction);
        if (direction == View.FOCUS_UP) {
            // Either the search found nothing or it returned the same view, meaning the normal
            // search cannot move focus up.
            if (focused == superSearch || superSearch == null) {
                if (this.viewPager != null && this.viewPager.hasFocus()) {
                    if (this.viewPager.isAtTop()) {
                        EventBus.getDefault().post(EventEnum.EVENT_SHOW_TOP);
                        // Falls back to contentLayout when the search found no target at all.
                        return superSearch == null ? this.contentLayout : superSearch;
                    }
                }
            }
            if (this.contentLayout.hasFocus()) {
                // Here the upward search would leave contentLayout. A simplified top bar keeps
                // focus where it is; otherwise focus goes to contentLayout itself. This requires
                // the first child of contentLayout to be a MainTopBar.
                if (!UIUtils.isDescendantOf(this.contentLayout, superSearch)) {
                    MainTopBar topBar = (MainTopBar) this.contentLayout.getChildAt(0);
                    return topBar.isSimplifiedMode() ? focused : this.contentLayout;
                }
            }
        }
        return superSearch;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // References are captured as children are attached, so the last LinearLayout child added
        // becomes contentLayout.
        if (child instanceof LinearLayout) {
            contentLayout = (LinearLayout) child;
        } else if (child instanceof Win8ViewPager) {
            viewPager = (Win8ViewPager) child;
        }
    }
}
