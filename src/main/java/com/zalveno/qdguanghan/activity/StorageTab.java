/*
 * Adds nothing to AppTab: the storage list with its adapter, shown and hidden as a whole.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Context;

/**
 * The tab of the device's storages with their space.
 */
class StorageTab extends AppTab {
    StorageTab(Context context, AppManagerActivity activity, StorageAdapter adapter) {
        super(context, adapter);
    }
}
