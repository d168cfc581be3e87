/*
 * Robolectric tests that drive FocusLinearLayout and FocusGridView only through key events and
 * check the selected position and where the focus highlight is drawn. The highlight is found by
 * drawing the widget onto FrameCanvas, which keeps the last rounded rectangle drawn, and comparing
 * it with the selected child's bounds from boundsOf.
 */
package com.zalveno.tvui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zalveno.bylshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FocusLayoutsTest {
    /** Keeps the bounds of the last rounded rectangle drawn: the highlight. */
    static class FrameCanvas extends Canvas {
        final RectF frame = new RectF();

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            // RectF.set copies the values, and super is not called, so nothing is drawn; if one
            // pass draws several rounded rectangles, only the last is kept.
            frame.set(rect);
        }
    }

    /**
     * Sends a full press, down then up, because a standard view performs the click for Enter on
     * the up event. The paused main looper then advances 500 ms, so messages the widget posted
     * have run before the next assertion.
     */
    private static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * These are bounds in the parent's coordinates. RectF equality compares all four floats
     * exactly, so the highlight must sit on the child with no inset.
     */
    private static RectF boundsOf(View view) {
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void linearLayoutDirectionKeysMoveTheHighlightAndEnterClicksTheChild() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FocusLinearLayout layout = new FocusLinearLayout(activity);
        layout.setFocusHighlightDrawable(R.drawable.toolkit_dialog_bg);
        View[] children = new View[3];
        int[] clicks = new int[3];
        for (int i = 0; i < children.length; i++) {
            final int index = i;
            children[i] = new View(activity);
            children[i].setOnClickListener(v -> clicks[index]++);
            layout.addView(children[i], new LinearLayout.LayoutParams(100, 50));
        }
        activity.setContentView(layout);
        // Runs the pending layout pass so the children have bounds before focus is requested.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.requestFocus());
        assertEquals(0, layout.getSelectedViewIndex());

        press(layout, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(layout, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Starting from index 0, two right presses reach 2, the last of the three children.
        assertEquals(2, layout.getSelectedViewIndex());
        assertTrue(children[2].isSelected());

        FrameCanvas canvas = new FrameCanvas();
        layout.draw(canvas);
        assertEquals(boundsOf(children[2]), canvas.frame);

        // The last child: right is not consumed, so focus may leave the layout.
        assertEquals(false, layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        // The refused right was only a down event. The asserts below need the selection still at
        // 2, so left moves it to 1, and Enter must click child 1 once and leave child 2 unclicked.
        press(layout, KeyEvent.KEYCODE_DPAD_LEFT);
        press(layout, KeyEvent.KEYCODE_ENTER);
        assertEquals(1, clicks[1]);
        assertEquals(0, clicks[2]);
    }

    @Test
    public void gridViewHighlightFollowsTheSelectedCell() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FocusGridView grid = new FocusGridView(activity);
        // Two columns over four items make a 2 by 2 grid, with positions 0 and 1 on the top row
        // and 2 and 3 below.
        grid.setNumColumns(2);
        grid.setFocusHighlightDrawable(R.drawable.toolkit_dialog_bg);
        grid.setAdapter(new FocusGridView.FocusGridViewAdapter() {
            @Override
            public View getItemView(int position, View convertView, ViewGroup parent) {
                View cell = convertView != null ? convertView : new View(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(100, 50));
                return cell;
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
        // A 200 by 200 grid fits both 100-wide columns and both 50-high rows, so all four cells
        // are laid out.
        activity.setContentView(grid, new ViewGroup.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.requestFocus());

        press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves by the column count from the first cell: 0 + 2 = 2.
        assertEquals(2, grid.getSelectedItemPosition());
        FrameCanvas canvas = new FrameCanvas();
        grid.draw(canvas);
        assertEquals(boundsOf(grid.getSelectedView()), canvas.frame);
    }
}
