/*
 * A ViewPager whose pages are GridPage views registered by index in a map; the adapter hands out
 * those same objects. Whenever a page is selected, its data is refreshed: after a scroll settles,
 * or immediately through setCurrentItem. The event listener is told the new index. Back is always
 * consumed and reported. Up is consumed and reported when no focus target exists inside the pager,
 * so the host can move focus outward; focusSearch also refuses targets outside. Pages must be
 * added for every index before they are shown or selected, with refreshPages called after adding.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalveno.qdguanghan.page.GridPage;

import java.util.HashMap;
import java.util.Map;

public class PagesContainer extends ViewPager {

    /**
     * Keys are page indexes. getCount uses the map size, so keys must run from 0 without gaps.
     */
    private Map<Integer, GridPage> pages = new HashMap<>();
    private LimitedShoppingLabelsView.OnEventListener eventListener;

    public PagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPager();
    }

    /**
     * If the focused view is the pager itself or lies outside it, the search starts from null,
     * meaning from the pager's edge. Returns true when the next upward target is missing or
     * outside the pager, so the default key handling is skipped.
     */
    private boolean handleFocusUp() {
        boolean preventDefault = false;
        View focusView = findFocus();

        if ((focusView == this) || (focusView != null && !isDescendantOf(focusView, this))) {
            focusView = null;
        }

        View foundNext = FocusFinder.getInstance().findNextFocus(this, focusView, View.FOCUS_UP);
        if (foundNext == null || !isChildOf(foundNext)) {
            preventDefault = true;
            if (eventListener != null)
                eventListener.onFocusMove(getCurrentItem(), View.FOCUS_UP);
        }

        return preventDefault;
    }


    private void initPager() {

        // The pager itself never takes focus, so focus goes to the page content.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setAdapter(new ContentAdapter());
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (eventListener != null) {
                    eventListener.onItemSelected(position, -1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The page refresh runs once a scroll settles, including a drag that returns to
                // the same page. onPageSelected above only notifies the listener.
                if (state == SCROLL_STATE_IDLE) {
                    int index = getCurrentItem();
                    PagesContainer.this.onPageSelected(index);
                }
            }
        });
    }

    /**
     * Walks up the parents. It is false for a view with no parent and for the pager itself, unlike
     * isDescendantOf, which counts the view itself.
     */
    private boolean isChildOf(View child) {
        boolean result = false;
        ViewParent parent = child.getParent();

        while (parent instanceof ViewGroup) {
            if (parent == this) {
                result = true;
                break;
            } else {
                parent = parent.getParent();
            }
        }

        return result;
    }

    /**
     * Shares its name with the listener callback, which is why the listener calls it through
     * PagesContainer.this. The page at the position must already be registered.
     */
    private void onPageSelected(int position) {

        final GridPage id = pages.get(position);
        id.refreshData();
    }

    public void addPage(int pageIndex, GridPage page) {
        pages.put(pageIndex, page);
    }

    /**
     * The bounds check uses the map size, which matches indexes only when keys are contiguous from
     * 0.
     */
    public GridPage getPage(int position) {
        if (position >= 0 && position < pages.size()) {
            return pages.get(position);
        }

        return null;
    }


    public boolean isDescendantOf(View view, View ancestor) {

        if (view == ancestor)
            return true;

        final ViewParent parent = view.getParent();
        return (parent instanceof ViewGroup) && isDescendantOf((View) parent, ancestor);
    }


    public void refreshPages() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Any target outside the pager becomes null, so default focus search never leaves it. The host
     * moves focus out through the event listener instead.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        View v = super.focusSearch(focused, direction);
        if (v == null || isDescendantOf(v, this)) {
            return v;
        }

        return null;
    }

    public GridPage getCurrentChild() {

        return getPage(getCurrentItem());
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        boolean preventDefault = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Back is consumed on key down even with no listener. KEYCODE_BACK is passed in
                // the direction argument of onFocusMove.
                case KeyEvent.KEYCODE_BACK:
                    if (eventListener != null) {
                        eventListener.onFocusMove(getCurrentItem(), KeyEvent.KEYCODE_BACK);
                    }

                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                    preventDefault = handleFocusUp();

                    break;

                default:
                    break;
            }
        }

        // Keys not consumed above, including up when an inner target exists, get ViewPager's
        // default handling.
        if (!preventDefault) {
            preventDefault = super.executeKeyEvent(event);
        }

        return preventDefault;
    }


    @Override
    public void setCurrentItem(int item) {
        // The refresh runs right away, so an animated jump can refresh again when its scroll
        // settles.
        super.setCurrentItem(item);
        onPageSelected(item);
    }

    public void setOnEventListener(LimitedShoppingLabelsView.OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    private class ContentAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are cast to View, so every registered GridPage must be a View. Removed pages
            // stay in the map for reuse.
            container.removeView((View) pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) pages.get(position);
            container.addView(view);
            return view;
        }
    }

}
