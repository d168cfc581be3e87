/*
 * Extends ViewPager in two ways. installScroller swaps the pager's private scroller, by
 * reflection, for one that ignores the duration it is asked for and uses this pager's duration and
 * interpolator, so both setters reinstall it. dispatchKeyEvent looks up the current page's limits.
 * On a key down in a listed direction with no next focusable view that way, it turns the page and
 * consumes the key; every other key goes to ViewPager.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager with a settable paging duration and interpolator, whose pages can be turned by keys:
 * a limit on a page names the key directions that, when focus finds nothing further that way in
 * the page, turn to the next page (right, down) or the previous one (left, up).
 */
public class ExViewPager extends ViewPager {
    /**
     * Page index to the directions that may turn it; a page with no entry is never turned by a key
     * here.
     */
    private final SparseArray<List<Integer>> limits = new SparseArray<>();
    /**
     * Paging time in milliseconds, in effect only once a setter has installed the scroller.
     */
    private int duration = 250;
    private Interpolator interpolator;

    public ExViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        installScroller();
    }

    public void setScrollInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        installScroller();
    }

    /**
     * ViewPager keeps its scroller private; it is replaced by one that takes this duration.
     */
    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // A new Scroller is made on each call, so the latest interpolator applies; a null
            // interpolator gives Scroller's default one.
            field.set(this, new Scroller(getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addLimit(int page, int direction, int otherDirection) {
        if (limits.get(page) == null) {
            limits.put(page, new ArrayList<Integer>());
        }
        // Both directions go into one list, and adding one twice only repeats it.
        limits.get(page).add(direction);
        limits.get(page).add(otherDirection);
    }

    private static int toDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return FOCUS_DOWN;
            default:
                // Other keys map to 0, which matches no limit unless 0 itself was added.
                return 0;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int direction = toDirection(event.getKeyCode());
        List<Integer> pageLimits = limits.get(getCurrentItem());
        if (event.getAction() == KeyEvent.ACTION_DOWN && pageLimits != null && pageLimits.contains(direction)) {
            View focused = findFocus();
            // With nothing focused, the next view counts as missing, so the page turns.
            View next = focused == null ? null : FocusFinder.getInstance().findNextFocus(this, focused, direction);
            if (next == null) {
                boolean forward = direction == FOCUS_RIGHT || direction == FOCUS_DOWN;
                // ViewPager keeps the index within its pages, so turning past either end stays
                // put, and the key is still consumed.
                setCurrentItem(getCurrentItem() + (forward ? 1 : -1));
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
