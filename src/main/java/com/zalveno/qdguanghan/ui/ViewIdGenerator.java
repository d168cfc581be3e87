package com.zalveno.qdguanghan.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generates values suitable for use in {@link View#setId(int)}.
 * These values will not collide with ID values generated at build time by aapt for R.id.
 */
public class ViewIdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateId(){
        // View.generateViewId exists from API 17. Below that, a local counter keeps IDs under the
        // aapt range.
        if (Build.VERSION.SDK_INT < 17) {
            for (; ; ) {
                final int result = counter.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // CAS retries if another thread moved the counter. For example, 0x00FFFFFF is
                // returned and the counter resets to 1.
                if (counter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
