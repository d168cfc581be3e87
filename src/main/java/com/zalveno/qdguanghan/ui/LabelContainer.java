/*
 * A horizontal row of focusable text labels, one per GridPage, linked to a PagesContainer. addPage
 * builds each label and fixes its child index, and focusing that label moves the pager to the same
 * index. For that reason labels must be added in page order. selectLabel marks one label as
 * selected without moving focus. While attached, the row hears every focus change in its window
 * and tells the hold focus listener only when focus moves into or out of the row.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.page.GridPage;

/**
 * Row of page labels above a PagesContainer: a focused label turns the pager to its page. The hold
 * focus listener hears when focus enters or leaves the row.
 */
public class LabelContainer extends LinearLayout implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public interface OnHoldFocusListener {
        void onHoldFocusChanged(boolean holdFocus);
    }

    private PagesContainer pager;
    private OnHoldFocusListener holdFocusListener;
    /**
     * True while some view inside this row has focus; each global focus change is compared with
     * it, so the listener hears only transitions.
     */
    private boolean holdingFocus = false;

    public LabelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setPager(PagesContainer pager) {
        this.pager = pager;
    }

    public void setOnHoldFocusListener(OnHoldFocusListener listener) {
        this.holdFocusListener = listener;
    }

    public boolean isHoldingFocus() {
        return holdingFocus;
    }

    /**
     * Removes the labels only; the pager and the listener stay set.
     */
    public void reset() {
        removeAllViews();
    }

    public void addPage(GridPage page) {
        // The index is the child count before the label is added, so the first page gets 0, the
        // second 1, and so on.
        final int index = getChildCount();
        TextView label = new TextView(getContext());
        label.setText(page.getTitle());
        label.setTextSize(22);
        label.setTextColor(getResources().getColor(R.color.browse_text));
        label.setGravity(Gravity.CENTER);
        label.setBackgroundResource(R.drawable.browse_label_bg);
        int padding = getResources().getDimensionPixelSize(R.dimen.d_15dp);
        label.setPadding(padding, 0, padding, 0);
        label.setFocusable(true);
        label.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A label losing focus does nothing; with no pager set, focus still moves but no
                // page turns.
                if (hasFocus && pager != null) {
                    pager.setCurrentItem(index);
                }
            }
        });
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void focusLabel(int position) {
        // getChildAt returns null for a position outside the children, so an unknown position is
        // ignored.
        View label = getChildAt(position);
        if (label != null) {
            label.requestFocus();
        }
    }

    public void selectLabel(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so a detached row stays off the tree
        // observer's list and stops reporting.
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // hasFocus is true when the row or any label in it holds focus, so focus moving from one
        // label to another leaves it true and reports nothing.
        boolean holding = hasFocus();
        if (holding != holdingFocus) {
            holdingFocus = holding;
            if (holdFocusListener != null) {
                holdFocusListener.onHoldFocusChanged(holding);
            }
        }
    }
}
