/*
 * A focus-aware row that hosts the toolbar items. It passes child focus changes on to children
 * that listen for them, and toggles every ToolbarItem child between its expanded and collapsed
 * states. After each change it requests a layout and attaches a pre-draw listener for the next
 * draw.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.ChildFocusListener;
import com.zalveno.tvui.widget.FocusLinearLayout;

public class AnimFocusLinearLayout extends FocusLinearLayout implements ChildFocusListener {

	private boolean expanded = false;

	public AnimFocusLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public AnimFocusLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AnimFocusLinearLayout(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {

	}

	/**
	 * The listener is added before requestLayout, so it is in place for the first draw after the
	 * new layout; it also receives the observer so it can refer to it later.
	 */
	private void requestRelayout() {
		final ViewTreeObserver vto = this.getViewTreeObserver();
		vto.addOnPreDrawListener(new RelayoutPreDrawListener(this, vto));
		this.requestLayout();
	}

	public void removeSideViews() {
		removeView(findViewById(R.id.appManager));
		removeView(findViewById(R.id.boot_layout));

	}

	@Override
	public void onChildFocusChanged(View view, boolean hasFocus) {
		// The changed view is only told if it implements ChildFocusListener itself; the relayout
		// below runs either way.
		if (view instanceof ChildFocusListener) {
			((ChildFocusListener) view).onChildFocusChanged(view, hasFocus);
		}
		this.requestRelayout();
	}

	public void toggleChildren() {
		// expanded starts false, so the first call passes true to every ToolbarItem and the next
		// call passes false.
		expanded = !expanded;
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (child instanceof ToolbarItem) {
				((ToolbarItem) child).setState(expanded);
			}
		}
		this.requestRelayout();
	}
}
