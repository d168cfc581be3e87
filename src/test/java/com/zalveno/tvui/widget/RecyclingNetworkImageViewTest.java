/*
 * Loads an image from a local ImageServer into a RecyclingNetworkImageView that is laid out at 320
 * by 240. It then checks that the view ends up showing a 64 by 48 bitmap.
 */
package com.zalveno.tvui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import images.ImageServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclingNetworkImageViewTest {

    @Test
    public void imageOfUrlReachesTheViewOnceLaidOut() throws Exception {
        ImageServer server = ImageServer.start(0);
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            RecyclingNetworkImageView view = new RecyclingNetworkImageView(activity);
            view.setImageUrl(server.getUrl() + "images/c101.png");
            activity.setContentView(view, new ViewGroup.LayoutParams(320, 240));
            // The main looper is paused, so the loop advances it in 100 ms steps and also sleeps
            // real time, which lets any work done off the main thread post its result. The loop
            // stops once a BitmapDrawable is set or after 10 seconds; on a timeout, the assert
            // below fails.
            long deadline = System.currentTimeMillis() + 10000;
            while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(view.getDrawable() instanceof BitmapDrawable);
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(64, bitmap.getWidth());
            assertEquals(48, bitmap.getHeight());
        } finally {
            // The server is stopped in finally, so a failed assert or a timeout still shuts it
            // down.
            server.stop();
        }
    }
}
