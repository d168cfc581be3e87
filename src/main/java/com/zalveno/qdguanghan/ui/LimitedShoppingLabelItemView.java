/*
 * A focusable label for one flash-sale slot that works out its state from the clock and the slot's
 * start_time and end_time in the menu's JSON. bind sets the menu and computes the state at once.
 * After that a timer calls scheduleStartNotify, which posts the check to the UI thread, so the
 * views and the listener are touched only there. State changes, count-down steps and the focus
 * changes of a bound label all go to one OnEventListener.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;

/**
 * One time slot of the flash sale: its title and state. The state follows the slot's start and end
 * (0 ended, 1 on sale, 2 coming); while coming, the last ten seconds before the start are counted
 * down (3 count-down start, 4 a tick, 5 count-down end) with the milliseconds left.
 */
public class LimitedShoppingLabelItemView extends LinearLayout {
    public interface OnEventListener {
        void onFocusChanged(LimitedShoppingLabelItemView itemView, GetMenuData.Menu menu, boolean hasFocus);

        void onStateChanged(LimitedShoppingLabelItemView itemView, GetMenuData.Menu menu, int state);

        void onCountdownTick(LimitedShoppingLabelItemView itemView, int state, long count);
    }

    /**
     * The gap between start and now at or below which a coming slot counts down.
     */
    private static final long COUNTDOWN_MILLIS = 10 * 1000;

    private TextView titleView;
    private TextView stateView;
    private GetMenuData.Menu menu;
    private OnEventListener eventListener;
    /**
     * -1 before the first bind, so the first updateState always differs and reports its state.
     */
    private int state = -1;
    /**
     * Set at the first tick inside the count-down window and cleared when the start is reached, so
     * the start message (3) is sent once per count-down.
     */
    private boolean countingDown = false;

    public LimitedShoppingLabelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_limited_shopping_label_item, this, true);
        titleView = (TextView) findViewById(R.id.limited_shopping_label_title);
        stateView = (TextView) findViewById(R.id.limited_shopping_label_state);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    public void bind(GetMenuData.Menu menu) {
        this.menu = menu;
        titleView.setText(menu.getMenuTitle());
        setVisibility(VISIBLE);
        updateState(System.currentTimeMillis());
    }

    public GetMenuData.Menu getMenu() {
        return menu;
    }

    public boolean isSameMenu(GetMenuData.Menu menu) {
        // Uses the menu's equals; an unbound label matches nothing, not even null.
        return this.menu != null && this.menu.equals(menu);
    }

    public int getState() {
        return state;
    }

    /**
     * The slot's start and end (ms), as its menu carries them.
     */
    public long getStartTime() {
        // optLong gives 0 when the key is missing or not a number.
        return menu.getJson().optLong("start_time");
    }

    private long getEndTime() {
        return menu.getJson().optLong("end_time");
    }

    public void getFocus() {
        requestFocus();
    }

    /**
     * Called once a second from the labels' timer thread; the state and count-down are reported on
     * the UI thread.
     */
    public void scheduleStartNotify() {
        post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                long left = getStartTime() - now;
                // Only a coming slot counts down. For example, a first tick with 9400 ms left
                // sends 3 with 9400, the later ticks send 4 with about 8400, 7400 and so on, and
                // the tick at or past the start sends 5 with 0. A slot whose first tick is already
                // past its start sends 3 and then 5 in the same run.
                if (state == 2 && left <= COUNTDOWN_MILLIS) {
                    if (!countingDown) {
                        countingDown = true;
                        notifyCountdown(3, left);
                    } else if (left > 0) {
                        notifyCountdown(4, left);
                    }
                    if (left <= 0) {
                        countingDown = false;
                        notifyCountdown(5, 0);
                    }
                }
                // Runs after the count-down, so the end message (5) comes before the change to on
                // sale (1) is reported.
                updateState(now);
            }
        });
    }

    private void notifyCountdown(int countdownState, long count) {
        if (eventListener != null) {
            eventListener.onCountdownTick(this, countdownState, count);
        }
    }

    private void updateState(long now) {
        int newState;
        // A missing end_time reads as 0, so such a slot is always ended. Ended is checked first,
        // so a slot whose end has passed reads 0 whatever its start.
        if (now >= getEndTime()) {
            newState = 0;
            stateView.setText(R.string.limited_shopping_state_ended);
        } else if (now >= getStartTime()) {
            newState = 1;
            stateView.setText(R.string.limited_shopping_state_started);
        } else {
            newState = 2;
            stateView.setText(R.string.limited_shopping_state_coming);
        }
        // The text is set on every call, but the listener hears only real changes, e.g. 2 to 1
        // once at the start.
        if (newState != state) {
            state = newState;
            if (eventListener != null) {
                eventListener.onStateChanged(this, menu, state);
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus changes before bind, while there is no menu, are not reported.
        if (eventListener != null && menu != null) {
            eventListener.onFocusChanged(this, menu, gainFocus);
        }
    }
}
