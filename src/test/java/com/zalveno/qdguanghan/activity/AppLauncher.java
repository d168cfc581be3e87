package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bmtv.server.BmtvServerRule;

/**
 * The app's start, not a test: starts the bmtv stand-in, launches the app from its launcher
 * activity, follows it into MainActivity and prints what the screen shows, each visible view with
 * its text or image source, indented by depth. It fails only when the app does not reach
 * MainActivity. Run it with: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppLauncher {

    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url", "update.server.url");

    @Test
    public void launch() throws Exception {
        Intent intent = AppStart.waitForMain(AppStart.startLoading(), 20000);
        assertNotNull("LoadingActivity did not open MainActivity", intent);
        MainActivity main = AppStart.startMain(intent);
        AppStart.idleUntil(() -> false, 3000);
        System.out.println("Screen of " + main.getClass().getSimpleName() + ":");
        print(main.getWindow().getDecorView(), 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog " + dialog.getClass().getSimpleName() + ":");
            print(dialog.getWindow().getDecorView(), 1);
        }
    }

    private static void print(View view, int depth) {
        // A view off the screen, as the pages beside the current one, is not shown.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView) {
            line.append(' ').append(describe(view, ((ImageView) view).getDrawable()));
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    private static String describe(View view, Drawable drawable) {
        if (drawable == null || drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null) {
            return "(no image)";
        }
        // Only the platform's drawables have a shadow that knows their resource.
        int resId = drawable.getClass().getName().startsWith("android.") ? shadowOf(drawable).getCreatedFromResId() : 0;
        if (resId > 0) {
            return "@drawable/" + view.getResources().getResourceEntryName(resId);
        }
        if (drawable instanceof BitmapDrawable) {
            return "(bitmap " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + ")";
        }
        return "(" + drawable.getClass().getSimpleName() + ")";
    }
}
