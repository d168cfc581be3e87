/*
 * Builds a six-column key grid of 26 letters, 10 digits and two action keys. A key click reads the
 * current text from the bound text view, works out the new text, and hands it to the callback
 * before setting it; clearing empties the text and then asks for the recommendations. Key presses
 * are checked for the search key and for RIGHT at the grid's right side before the grid handles
 * them. setImeCallback and setTextView must both be called before any key is used.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.FocusGridView;

/**
 * On-screen keyboard of the search screen: letter and digit keys type the initials of what is
 * searched, and the last two keys clear the text and delete its last character. The text is kept
 * in the text view the board types into; the callback hears of the typing, of an emptied text and
 * of the keys that leave the board.
 */
public class ImeBoard extends FocusGridView {

    /**
     * The search type of what the board types: the initials of the words.
     */
    public static final int SEARCH_TYPE_INITIALS = 1;

    private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * The two action keys follow the 36 character keys, at positions 36 and 37, so positions 0 to
     * 35 index KEYS directly.
     */
    private static final int KEY_CLEAR = KEYS.length();
    private static final int KEY_DELETE = KEYS.length() + 1;
    /**
     * Six columns over 38 keys give six full rows and a last row of two keys, clear and delete.
     */
    private static final int COLUMNS = 6;

    public interface ImeCallback {
        /**
         * True when the content beside the board can take the focus.
         */
        boolean canFocusContent();

        /**
         * The text is about to become searchString, typed in the search type.
         */
        void onSearchTypeChanged(String searchString, int searchType);

        /**
         * Right on the board's right column: the focus goes to the content.
         */
        void onMoveFocusOut();

        /**
         * The remote's search key.
         */
        void onSearchKey();

        /**
         * The text was emptied: the recommendations come back.
         */
        void onShowRecommend();
    }

    private ImeCallback imeCallback;
    private TextView textView;

    public ImeBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
        setAdapter(new KeyAdapter());
        setOnItemClickListener(this::onKeyClick);
        setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        setFocusMovingDuration(100);
    }

    public void setImeCallback(ImeCallback imeCallback) {
        this.imeCallback = imeCallback;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    private void onKeyClick(AdapterView<?> parent, View view, int position, long id) {
        String text = textView.getText().toString();
        if (position == KEY_CLEAR) {
            clear();
        } else if (position == KEY_DELETE) {
            // Deleting from a text of one character or none clears it instead, so the
            // recommendations come back and no search runs on an empty string.
            if (text.length() <= 1) {
                clear();
            } else {
                type(text.substring(0, text.length() - 1));
            }
        } else {
            // Example: with the text AB, clicking position 2 types ABC.
            type(text + KEYS.charAt(position));
        }
    }

    private void type(String text) {
        // The callback hears of the new text before the view shows it, so the view still holds the
        // old text during the call.
        imeCallback.onSearchTypeChanged(text, SEARCH_TYPE_INITIALS);
        textView.setText(text);
    }

    /**
     * Empties the text and brings back the recommendations.
     */
    public void clear() {
        textView.setText("");
        imeCallback.onShowRecommend();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            imeCallback.onSearchKey();
            return true;
        }
        int position = getSelectedItemPosition();
        // A key is rightmost in the last column or as the last key. Example: position 11 gives 11
        // % 6 = 5, the right column; position 37, delete, is the last key even though it sits in
        // column 1.
        boolean rightmost = position % COLUMNS == COLUMNS - 1 || position == getCount() - 1;
        // When the content cannot take focus, RIGHT goes to the grid's own handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && rightmost && imeCallback.canFocusContent()) {
            imeCallback.onMoveFocusOut();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class KeyAdapter extends FocusGridViewAdapter {

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Views are reused, and the label is always set below, so a reused key never keeps its
            // old text.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ime_key, parent, false);
            }
            TextView key = (TextView) convertView;
            if (position == KEY_CLEAR) {
                key.setText(R.string.ime_key_clear);
            } else if (position == KEY_DELETE) {
                key.setText(R.string.ime_key_delete);
            } else {
                key.setText(String.valueOf(KEYS.charAt(position)));
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // 26 letters and 10 digits, plus clear and delete: 38 keys.
            return KEYS.length() + 2;
        }

        @Override
        public Object getItem(int position) {
            // Items are their own positions; onKeyClick works from the position alone.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
