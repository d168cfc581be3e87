/*
 * Lets a pager bind each page to menu data, take its view and indicator entry, lay it out on entry
 * from either side, and release it.
 */
package com.zalveno.qdguanghan.page;

import android.view.View;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.page.indicator.PageIndicatorItem;

import org.json.JSONObject;

/**
 * A page that is bound to a menu's data and laid out again when it is shown from either side.
 */
public interface PageComponent {

	void bindData(GetMenuData.Menu data, JSONObject result);

	View getPageView();

	void relayout(boolean fromLeftToRight);

	PageIndicatorItem getPageIndicatorItem();

	void release();
}
