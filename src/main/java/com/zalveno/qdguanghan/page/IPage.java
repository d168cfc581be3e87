/*
 * Contract for a top-level page: start and stop, selection changes, the view to show, and menu
 * data with optional layout JSON.
 */
package com.zalveno.qdguanghan.page;

import android.view.View;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;

import org.json.JSONObject;

public interface IPage {

    public void onPageStart();

    public void onPageStop();

    public void onPageSelected(boolean selected);

    View getPageView();

	void setData(GetMenuData.Menu menu, JSONObject json);
}
