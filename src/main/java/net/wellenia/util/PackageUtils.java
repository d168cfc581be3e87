/*
 * Thin wrappers over the package manager and startActivity for other apps: one asks whether a
 * package is installed, the other sends an action to a given package in a new task.
 */
package net.wellenia.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What the package manager says of other apps, and their start.
 */
public class PackageUtils {

	public static boolean isInstalled(Context context, String packageName) {
		try {
			// Only a NameNotFoundException means the package is not installed. Flags 0 ask for no
			// extra package details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the package's activity for the action; throws ActivityNotFoundException when it has
	 * none.
	 */
	public static void launchApp(Context context, String packageName, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(packageName);
		// NEW_TASK lets a context that is not an activity start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
