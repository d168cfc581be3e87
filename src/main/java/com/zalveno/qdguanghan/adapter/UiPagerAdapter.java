/*
 * Gives a ViewPager one page per menu entry, built through PageFactory and cached by position.
 * instantiateItem and setPrimaryItem can each build a missing page, so either may be first for a
 * given position, and each new page is reported to the listener's onPageCreated. destroyItem stops
 * the page, drops it from the cache and reports onPageDestroyed. setPrimaryItem keeps currentPage
 * in step with the pager's choice by sending onPageSelected(false) to the old page and
 * onPageSelected(true) to the new one. setMenus empties the cache, so getItemPosition then returns
 * POSITION_NONE for every old page and the pager rebuilds them.
 */
package com.zalveno.qdguanghan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.page.IPage;
import com.zalveno.qdguanghan.page.PageFactory;
import com.zalveno.tvui.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiPagerAdapter extends PagerAdapter {
    /**
     * The adapter's own list. setMenus copies entries into it, so later changes to the caller's
     * list do not reach the pager.
     */
    private List<GetMenuData.Menu> menus = new ArrayList<>();
    // pages keyed by their position as a string
    private Map<String, IPage> pages = new HashMap<>();
    /**
     * Page last sent onPageSelected(true). It is null before the first setPrimaryItem and after
     * setMenus.
     */
    private IPage currentPage;
    private Context context;
    private OnPageChangeListener pageChangeListener;
    public UiPagerAdapter(Context baseContext) {
        context = baseContext;
        currentPage = null;
    }
    private IPage createPage(GetMenuData.Menu menu) {
        IPage page = PageFactory.getInstance().createPage(context, menu);
        return page;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is whatever instantiateItem returned, which is null when the factory made no
        // page; the null check then skips all teardown.
        IPage page = (IPage) object;
        if (page != null) {
            page.onPageStop();
            pages.remove("" + position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageDestroyed(page);
            }
            container.removeView(page.getPageView());
        }
    }

    @Override
    public int getCount() {
        return menus != null ? menus.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses a page that setPrimaryItem or an earlier call already built for this position.
        IPage page = pages.get("" + position);
        if (page == null) {
            page = createPage(menus.get(position));
            pages.put("" + position, page);
            if (pageChangeListener != null) {
                pageChangeListener.onPageCreated(page);
            }
        }
        // The descendant check stops the same view from being added twice. A page that
        // setPrimaryItem built has already had onPageStart, and it gets the call again here when
        // its view is attached.
        if (page != null && !UIUtils.isDescendantOf(container, page.getPageView())) {
            container.addView(page.getPageView());
            page.onPageStart();
        }
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        IPage page = (IPage) object;
        return page != null && view == page.getPageView();
    }

    @Override
    public int getItemPosition(Object object) {
        // Looks the object up among the cached pages. Any page missing from the map, which is
        // every page after setMenus, reports POSITION_NONE, and the pager destroys and
        // re-instantiates it.
        return pages.containsValue(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Uses the same key as the other methods: position 2 looks up "2".
        IPage selectedPage = pages.get("" + position);
        if(selectedPage == null) {
            selectedPage = createPage(menus.get(position));
            // PageFactory makes no page for a menu whose act type it doesn't list; none is selected then.
            if (selectedPage != null) {
                selectedPage.onPageStart();
                pages.put("" + position, selectedPage);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageCreated(selectedPage);
                }
            }
        }
        // The old page is deselected before the new one is selected. Repeated calls for the same
        // position change nothing.
        if (currentPage != null && currentPage != selectedPage) {
            currentPage.onPageSelected(false);
        }
        if (currentPage != selectedPage) {
            currentPage = selectedPage;
            if (currentPage != null) {
                currentPage.onPageSelected(true);
            }
        }
    }
    /**
     * Empties both collections without calling notifyDataSetChanged and without resetting
     * currentPage.
     */
    public void clear() {
        menus.clear();
        pages.clear();
    }
    /**
     * The list passed in must not be null, because addAll throws on null.
     */
    public void setMenus(List<GetMenuData.Menu> menus) {
        currentPage = null;
        this.menus.clear();
        this.menus.addAll(menus);
        pages.clear();
        notifyDataSetChanged();
    }

    public IPage getCurrentPage() {
        return currentPage;
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public interface OnPageChangeListener {
        void onPageCreated(IPage page);
        void onPageDestroyed(IPage page);
    }
}
