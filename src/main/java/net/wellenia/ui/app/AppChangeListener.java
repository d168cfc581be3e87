/*
 * Receives AppManager's loading steps and package changes as raw ArrayLists of AppItem. A load
 * calls onLoadStart, onAppsLoaded and onLoadFinish in that order, on the caller's thread.
 */
package net.wellenia.ui.app;

import java.util.ArrayList;

/**
 * Told by AppManager what it loaded and which launchable apps were added, updated or removed; the
 * lists hold AppItems.
 */
public interface AppChangeListener {
    void onLoadStart();

    void onAppsLoading(ArrayList list, int loaded, int total);

    void onAppsLoaded(ArrayList loadedApps);

    void onLoadFinish();

    void onAppsAdded(ArrayList addedAppList);

    void onAppsUpdated(ArrayList updatedAppList);

    void onAppsRemoved(ArrayList removedAppList);

    /**
     * Added, updated and removed apps are told only while this is true.
     */
    boolean isListening();

    void onFavoriteAppsLoaded(ArrayList favoriteAppList);

    void onSystemAppsLoaded(ArrayList systemAppList);
}
