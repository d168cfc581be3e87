/*
 * Fills up to three text views with the current date, time and weekday, then repeats once a
 * second. It does this by posting one Runnable that reschedules itself on the first non-null view,
 * and that view's attach state also decides when the loop ends.
 */
package net.wellenia.tools;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateAndTimeTools {
    private static final long REFRESH_MS = 1000;

    private DateAndTimeTools() {
    }

    /**
     * Shows the date, the time (HH:mm) and the day of the week in the views given (null views are
     * skipped) and keeps them current, once a second, until the first of them leaves its window.
     */
    public static void showTime(final TextView dateView, final TextView timeView, final TextView weekView) {
        // The first non-null view hosts the loop: its message queue carries the repeats, and its
        // detachment from the window ends them.
        final TextView host = dateView != null ? dateView : (timeView != null ? timeView : weekView);
        if (host == null) {
            return;
        }
        Runnable refresh = new Runnable() {
            // Starts false, so a view that is not yet attached still gets refreshed. Only after
            // the view has been attached does a detach stop the loop, and once it returns here
            // nothing posts the Runnable again.
            private boolean wasAttached;

            @Override
            public void run() {
                if (host.isAttachedToWindow()) {
                    wasAttached = true;
                } else if (wasAttached) {
                    return;
                }
                Date now = new Date();
                setText(dateView, "yyyy-MM-dd", now);
                setText(timeView, "HH:mm", now);
                setText(weekView, "EEEE", now);
                host.postDelayed(this, REFRESH_MS);
            }
        };
        refresh.run();
    }

    private static void setText(TextView view, String pattern, Date date) {
        if (view != null) {
            view.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(date));
        }
    }
}
