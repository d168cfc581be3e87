/*
 * notifyDataSetChanged makes the grid rebind its visible cells, so changes to the items since the
 * load become visible.
 */
package com.zalveno.qdguanghan.activity;

/**
 * Redraws the grid of AllAppActivity; the activity posts it 5 seconds after each load.
 */
class RefreshRunnable implements Runnable {
    private final AllAppActivity activity;

    RefreshRunnable(AllAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
