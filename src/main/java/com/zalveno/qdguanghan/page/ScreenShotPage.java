/*
 * A horizontally scrolling page that lays out its cells in one row inside the scroll layout's
 * container from getWin8(). It sets scroll padding, offsets and thresholds to zero, and takes the
 * cell gap and side padding from dimension resources. The focused cell gets a highlight and
 * shadow, is scaled by 1.1, and the focus frame moves in 100 ms. As a PageComponent it returns
 * itself as its view, and relayout only requests a new layout pass. Its data, name and indicator
 * methods return empty values.
 */
package com.zalveno.qdguanghan.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.page.indicator.PageIndicatorItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScreenShotPage extends ScrollPageLayout implements PageComponent {

	private ArrayList items = new ArrayList();
	private boolean loaded = false;
	private Context pageContext;

	public ScreenShotPage(Context context) {
		super(context);
		initLayout(context);
	}

	public ScreenShotPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public ScreenShotPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	/**
	 * Every constructor calls this right after super, so the page gets the same scroll and focus
	 * settings however it is created.
	 */
	public void initLayout(Context context) {
		pageContext = context;
		this.setLeftScrollPadding(0);
		this.setRightScrollPadding(0);
		this.setScrollOffset(0, 0);
		this.setLeftScrollThreshold(0);
		this.setRightScrollThreshold(0);

		this.getWin8().setGap(
				getResources().getDimensionPixelSize(R.dimen.d_15dp));
		this.getWin8().setPadding(
				getResources().getDimensionPixelSize(R.dimen.d_30dp), 0,
				getResources().getDimensionPixelSize(R.dimen.d_30dp), 0);
		// left | center vertical
		this.getWin8().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.getWin8().setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
		this.getWin8().setFocusShadowDrawable(R.drawable.newui_focus_shadow);
		this.getWin8().setFocusScale(1.1f, 1.1f);
		this.getWin8().setFocusMovingDuration(100);
		// The page itself is passed as the container's focus-moving listener.
		this.getWin8().setOnMovingFocusListener(this);
		// One row of cells; the focus stops at the first and last cell.
		this.getWin8().setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public void bindData(GetMenuData.Menu data, JSONObject result) {
	}

	public String getPageName() {
		return "";
	}

	@Override
	public View getPageView() {
		return this;
	}

	public GetMenuData.Menu getData() {
		return null;
	}

	@Override
	public void relayout(boolean fromLeftToRight) {
		this.requestLayout();
	}

	@Override
	public PageIndicatorItem getPageIndicatorItem() {
		return null;
	}

	@Override
	public void release() {

	}
}
