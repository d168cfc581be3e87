/*
 * A ViewPager whose adapter serves a list of LimitedShoppingListView pages, one per flash-sale
 * menu, which setMenus rebuilds. Each page is refreshed when it becomes the selected page, and
 * setMenus also refreshes the page that stays current. Page changes and an UP that no child
 * handled go to a LimitedShoppingLabelsView.OnEventListener, so a label row can follow the pager.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the flash sale's lists, one LimitedShoppingListView per time slot. The current list is
 * (re)loaded when it becomes current; the listener hears the page changes and an UP that leaves the
 * list.
 */
public class LimitedShoppingContainerView extends ViewPager {
    /**
     * The page views themselves; the adapter hands out these same objects, so each page's key and
     * its view are one.
     */
    private final List<LimitedShoppingListView> lists = new ArrayList<>();
    private LimitedShoppingLabelsView.OnEventListener eventListener;

    public LimitedShoppingContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return lists.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its view, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = lists.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // After setMenus replaces the lists, old views are no longer found and get
                // POSITION_NONE. notifyDataSetChanged then makes the pager remove them and ask for
                // the new ones.
                int index = lists.indexOf(object);
                return index >= 0 ? index : POSITION_NONE;
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lists.get(position).refresh();
                if (eventListener != null) {
                    eventListener.onItemSelected(position, -1);
                }
            }
        });
    }

    public void setOnEventListener(LimitedShoppingLabelsView.OnEventListener listener) {
        this.eventListener = listener;
    }

    public void setMenus(List<GetMenuData.Menu> menus) {
        lists.clear();
        for (GetMenuData.Menu menu : menus) {
            lists.add(new LimitedShoppingListView(getContext(), menu));
        }
        // Must follow the list change, so the pager's count matches lists before any page is read.
        getAdapter().notifyDataSetChanged();
        if (!lists.isEmpty()) {
            // The current index is clamped to the last page, so when fewer menus arrive than
            // before, the last page is refreshed: e.g. current 4 with 3 menus refreshes page 2.
            lists.get(Math.min(getCurrentItem(), lists.size() - 1)).refresh();
        }
    }

    public void setItemState(int position, int state) {
        // A position with no page is dropped.
        if (position >= 0 && position < lists.size()) {
            lists.get(position).setState(state);
        }
    }

    /**
     * The view of the current list that takes focus.
     */
    public View getCurrentFocusView() {
        if (lists.isEmpty()) {
            return null;
        }
        // Looks up the recycler view inside the current page by its id; the result is null when
        // the page has no such view.
        return lists.get(getCurrentItem()).findViewById(R.id.shopping_recycler_view);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Children get the key first; only an UP press they leave unhandled is reported to the
        // listener as leaving upward, and it is then consumed.
        boolean handled = super.dispatchKeyEvent(event);
        if (!handled && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && eventListener != null) {
            eventListener.onFocusMove(getCurrentItem(), View.FOCUS_UP);
            handled = true;
        }
        return handled;
    }
}
