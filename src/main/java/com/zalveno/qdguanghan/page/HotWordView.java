/*
 * A vertically scrolling view that holds a wrapping row layout of clickable hot-word labels.
 * Callers fill it with addHotWords, which inflates one label for each non-empty word into the
 * inner RowWrapLayout. When a child is reported through onChildViewSelected, the view scrolls so
 * that child comes into sight.
 */
package com.zalveno.qdguanghan.page;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.ui.RowWrapLayout;
import com.zalveno.tvui.OnChildViewSelectedListener;

public class HotWordView extends ScrollView implements OnChildViewSelectedListener {

    private RowWrapLayout rowWrapLayout;

    public HotWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setVerticalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setSmoothScrollingEnabled(true);
        rowWrapLayout = new RowWrapLayout(context);
        rowWrapLayout.setClipChildren(false);
        rowWrapLayout.setClipToPadding(false);
        // The inner layout gets a fixed height of 140dp and a 120dp bottom margin. Its padding
        // covers the left, right and bottom sides only, so the first row sits flush with the top.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.d_140dp));
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.d_120dp);
        rowWrapLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.d_20dp),
                0,
                getResources().getDimensionPixelSize(R.dimen.d_20dp),
                getResources().getDimensionPixelSize(R.dimen.d_20dp));
        rowWrapLayout.setLayoutParams(params);
        rowWrapLayout.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        addView(rowWrapLayout);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // The scroll view is not focusable itself, and both levels use FOCUS_AFTER_DESCENDANTS, so
        // the labels take D-pad focus before either container does.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public void onChildViewSelected(View view, boolean selected) {
        // Both rects end up in this view's coordinates: the visible area comes from
        // getLocalVisibleRect and the child's bounds from offsetDescendantRectToMyCoords. If the
        // child is not wholly inside, the view scrolls so the child's top edge becomes the top.
        // For example, with a visible area of 0..300 and a child at 280..340, it scrolls to 280.
        // The selected flag is not checked, so this runs on deselection too.
        Rect visibleRect = new Rect();
        getLocalVisibleRect(visibleRect);
        Rect focusRect = new Rect();
        view.getDrawingRect(focusRect);
        offsetDescendantRectToMyCoords(view, focusRect);
        if (!visibleRect.contains(focusRect)) {
            scrollTo(0, focusRect.top);
        }
    }

    public void addHotWords(String[] words, final OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // words must be non-null; null or empty entries are skipped and get no label. All labels
        // share the same listener, which can tell them apart by the clicked view.
        for (int i = 0; i < words.length; i++) {
            final String hotkey = words[i];
            if (!TextUtils.isEmpty(hotkey)) {
                // Inflating with a null parent drops the root's XML layout params, which is why
                // wrap-content margin params are supplied when the label is added.
                TextView textView = (TextView) inflater.inflate(R.layout.item_search_hot, null);
                textView.setText(hotkey);
                if (listener != null) {
                    textView.setOnClickListener(listener);
                }
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                rowWrapLayout.addView(textView, params);
            }
        }
    }

    public RowWrapLayout getRowWrapLayout() {
        return rowWrapLayout;
    }
}
