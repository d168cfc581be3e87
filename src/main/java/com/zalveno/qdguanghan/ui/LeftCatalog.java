/*
 * A ListView that sends both key selection and clicks through one private select step, which calls
 * this class's own listener with the row's view and position. The framework listeners are set once
 * in the constructor through super. The public setOnItemSelectedListener overload only stores this
 * class's listener and never replaces them.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalveno.bylshop.R;

import java.util.List;

/**
 * A left column of labels; the label moved to by the keys, clicked, or set by setSelectedIndex is
 * told to the listener with its position.
 */
public class LeftCatalog extends ListView {

    public interface OnItemSelectedListener {
        void onItemSelected(ListView parent, View view, int position, long id);
    }

    private OnItemSelectedListener listener;

    public LeftCatalog(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                select(view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(view, position);
            }
        });
    }

    /**
     * ArrayAdapter shows each item's toString text in the item_left_catalog layout.
     */
    public void setdata(List items) {
        setAdapter(new ArrayAdapter<Object>(getContext(), R.layout.item_left_catalog, items));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        setSelection(index);
        // getChildAt takes an index among the visible children, so the position is offset by the
        // first visible one. For a row not on screen the listener gets a null view.
        select(getChildAt(index - getFirstVisiblePosition()), index);
    }

    private void select(View view, int position) {
        if (listener != null) {
            // The position is passed as the id as well.
            listener.onItemSelected(this, view, position, position);
        }
    }
}
