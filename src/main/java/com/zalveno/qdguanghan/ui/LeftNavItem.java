/*
 * A focusable, centred TextView row for a RecyclerView of menus. The adapter binds it with
 * setData, which stores the bound position and shows the menu's title. Every gain or loss of focus
 * goes to one listener along with the item itself, so the listener can read getPosition. setData
 * casts the model to GetMenuData.Menu, so binding any other Model type throws ClassCastException.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;

/**
 * One menu title of the left navigation; it remembers the position it was bound at and reports its
 * focus changes with it.
 */
public class LeftNavItem extends TextView {
    public interface OnItemFocusListener {
        void onItemFocus(LeftNavItem item, boolean hasFocus);
    }

    /**
     * The adapter position from the last bind; it changes when a recycled row is bound again.
     */
    private int position;
    private OnItemFocusListener focusListener;

    public LeftNavItem(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.d_71dp)));
        setGravity(Gravity.CENTER);
        setTextSize(22);
        setTextColor(getResources().getColor(R.color.browse_text));
        setBackgroundResource(R.drawable.browse_label_bg);
        setFocusable(true);
    }

    public void setData(Model model, int position) {
        this.position = position;
        setText(((GetMenuData.Menu) model).getMenuTitle());
    }

    public int getPosition() {
        return position;
    }

    public void setOnItemFocusListener(OnItemFocusListener listener) {
        this.focusListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // super runs first, so the view's own focus state is already updated when the listener is
        // called.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focusListener != null) {
            focusListener.onItemFocus(this, focused);
        }
    }
}
