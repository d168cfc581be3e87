/*
 * Abstract scroll-view page that times how long it is viewed with a TongJi.LongEvent named
 * viewPage. The event starts when the page is selected, or when the activity resumes while the
 * page is selected. It ends, with an m_id property, when the page is deselected or the activity
 * pauses while selected. Subclasses supply the page name, data and view, and store the cell size,
 * gap and scroll paddings through the protected setters.
 */
package com.zalveno.qdguanghan.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.tvui.OnMovingFocusListener;
import com.zalveno.tvui.widget.DynamicWin8ScrollView;
import com.zalveno.tvui.widget.DynamicWin8View;
import com.zalveno.utils.TongJi;

import org.json.JSONObject;

public abstract class MetroPage extends
        DynamicWin8ScrollView
        implements
        IActivityObserver,
        IPage, OnMovingFocusListener {
    /**
     * One event object is reused for every start and end pair.
     */
    private TongJi.LongEvent pageEvent;
    private GetMenuData.Menu menu;
    private int metroPageId;
    private ViewPager viewPager;

    public MetroPage(Context context) {
        super(context);
        pageEvent = new TongJi.LongEvent(context, "viewPage");
    }

    @Override
    public void onPageSelected(boolean selected) {
        // This is the class's own private selected field, which the pause and resume callbacks
        // also read.
        this.selected = selected;
        if (selected) {
            pageEvent.start();
        } else {
            // m_id is the menu title and id joined by an underscore when menu is set, for example
            // "Movies_12"; otherwise it is getPageName().
            if (null != menu) {
                pageEvent.addProp("m_id", menu.getMenuTitle() + "_" + menu.getMenuId());
            } else {
                pageEvent.addProp("m_id", getPageName());
            }
            pageEvent.end();
        }
    }

    private int cellGap;
    private boolean selected;
    private int cellWidth;
    private int leftScrollPadding;
    private int cellHeight;
    private int rightScrollPadding;

    @Override
    public void onMovingFocus(int position, View newFocus, View oldFocus) {
    }

    protected int getCellGap() {
        return cellGap;
    }

    protected int getCellHeight() {
        return cellHeight;
    }

    protected int getCellWidth() {
        return cellWidth;
    }

    public abstract GetMenuData.Menu getData();

    protected int getLeftScrollPadding() {
        return leftScrollPadding;
    }

    public abstract String getPageName();

    @Override
    public abstract View getPageView();

    protected int getRightScrollPadding() {
        return rightScrollPadding;
    }

    protected ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Ending on pause while selected, then restarting on resume, splits a viewing session
        // around time spent away from the activity.
        if (selected) {
            if (null != menu) {
                pageEvent.addProp("m_id", menu.getMenuTitle() + "_" + menu.getMenuId());
            } else {
                pageEvent.addProp("m_id", getPageName());
            }
            pageEvent.end();
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (selected) {
            pageEvent.start();
        }
    }

    protected void setCellGap(int cellGap) {
        this.cellGap = cellGap;
    }

    protected void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    protected void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    protected void setLeftScrollPadding(int leftScrollPadding) {
        this.leftScrollPadding = leftScrollPadding;
    }

    protected void setRightScrollPadding(int rightScrollPadding) {
        this.rightScrollPadding = rightScrollPadding;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public int getMetroPageId() {
        return metroPageId;
    }

    public abstract class MetroPageChildViewProvider implements DynamicWin8View.Win8ChildViewProvider {

    }

    @Override
    public void setData(GetMenuData.Menu menu, JSONObject json) {
    }
}
