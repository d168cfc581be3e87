/*
 * A vertical layout that inflates the search text and an ImeBoard, and hands the text view to the
 * board in the constructor. Callers watch the typed text through addTextChangedListener and
 * receive board events through setDVBImeCallback.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;

/**
 * The search screen's input: the text searched for above the on-screen keyboard (ImeBoard) that
 * types it.
 */
public class SearchInputLayout extends LinearLayout {
    private TextView searchText;
    private ImeBoard imeBoard;

    public SearchInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_search_input, this, true);
        searchText = (TextView) findViewById(R.id.search_input_text);
        imeBoard = (ImeBoard) findViewById(R.id.search_ime_board);
        // Linked before any caller can attach a watcher or a callback, so the board has its target
        // from the start.
        imeBoard.setTextView(searchText);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        searchText.addTextChangedListener(watcher);
    }

    public void setDVBImeCallback(ImeBoard.ImeCallback callback) {
        imeBoard.setImeCallback(callback);
    }

    public void setSearchString(CharSequence searchString) {
        // Setting the text also fires any watchers added through addTextChangedListener.
        searchText.setText(searchString);
    }

    /**
     * Back while results show: the text is cleared and the keyboard takes the focus again.
     */
    public void handleBack() {
        imeBoard.clear();
        imeBoard.requestFocus();
    }
}
