/*
 * Builds, from one resolved launcher activity, the explicit MAIN intent that starts it, together
 * with its label and icon. The highlighted flag is only stored for whoever draws the item.
 */
package net.wellenia.ui.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * A launchable activity of an installed app: the intent that starts it as a launcher does, its
 * component, label and icon; a highlighted item is marked in the grid.
 */
public class AppItem {
    public Intent intent;
    public ComponentName component;
    public CharSequence title;
    public Drawable icon;
    private boolean highlighted = false;

    public AppItem(PackageManager pm, ResolveInfo info) {
        component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(component);
        // These are the flags a home screen uses, so starting an app that is already running
        // brings back its existing task instead of stacking it on the current one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Label and icon are loaded once here from the package's resources and are not refreshed
        // afterwards.
        title = info.loadLabel(pm);
        icon = info.loadIcon(pm);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
