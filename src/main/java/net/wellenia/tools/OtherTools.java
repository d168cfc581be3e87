/*
 * Static helpers that start activities and build view effects. The player path runs openPlayer
 * through PlayUrlParcer and, when that starts nothing, into playVideo, which sends the content as
 * one JSON string extra. The bitmap helper draws a scaled image and a faded mirror of its lower
 * part into a new bitmap.
 */
package net.wellenia.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zalveno.qdguanghan.activity.ContentActivity;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;
import com.zalveno.tools.xmpp.PlayUrlParcer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the player, the content detail and other apps, and makes the scale animation and the
 * reflected posters of the screens.
 */
public class OtherTools {

    private OtherTools() {
    }

    /**
     * Plays the URL in the player as the given content (action com.zalveno.action.player).
     */
    public static void playVideo(Context context, String contentId, String contentType, String title,
            String playUrl) {
        // A put that fails is only logged, so the player still starts with whatever fields were
        // stored before it.
        JSONObject playInfo = new JSONObject();
        try {
            playInfo.put("contentId", contentId);
            playInfo.put("contentTitle", title);
            playInfo.put("contentType", contentType);
            playInfo.put("playUrl", playUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, ZalvenoPlayerActivity.class);
        intent.putExtra("action", "com.zalveno.action.player");
        intent.putExtra("showToastOnExit", true);
        intent.putExtra("playInfo", playInfo.toString());
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the application,
        // start the player.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * From a web page: playerUrl may describe how to start a player itself; otherwise playUrl
     * plays in this app's player.
     */
    public static void openPlayer(Context context, String playerUrl, String playRate, String modelType,
            String playUrl) {
        // When startFromPlayUrl returns false, playUrl plays in this app's player with an empty id
        // and title, and modelType goes in as the content type.
        if (!PlayUrlParcer.startFromPlayUrl(context, playerUrl)) {
            playVideo(context, "", modelType, "", playUrl);
        }
    }

    public static void openContentDetail(Context context, String contentId, String contentType, String viType,
            String playUrl) {
        ContentActivity.start(context, contentId);
    }

    /**
     * Starts the installed app of the package; nothing happens when it is not installed.
     */
    public static void startApp(Context context, String packageName) {
        // getLaunchIntentForPackage gives null for a package that is not installed or has no
        // launcher activity, and the null check turns that into doing nothing.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The finishing activity fades out.
     */
    public static void onActivityFinish(Activity activity) {
        // overridePendingTransition applies to the transition that a finish or start has just
        // begun, so this call belongs right after the activity's finish().
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Scales a view about its centre.
     */
    public static Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, int duration) {
        // Pivot values of 0.5 relative to the view itself put the pivot at its centre, so a scale
        // from 1 to 1.1 grows the view evenly on every side.
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * A width x height bitmap: the image scaled into the top, over its mirror image fading out in
     * the bottom shadowHeight pixels.
     */
    public static Bitmap createShadowBitmap(Bitmap bitmap, int width, int height, int shadowHeight) {
        // The image gets the top height - shadowHeight rows. For height 300 and shadowHeight 60,
        // it is scaled to 240 rows, and rows 180 to 239 are mirrored into rows 240 to 299.
        // shadowHeight must be positive and at most half of height, or createBitmap gets a
        // negative y or an empty height and throws.
        int imageHeight = height - shadowHeight;
        Bitmap image = Bitmap.createScaledBitmap(bitmap, width, imageHeight, true);
        Matrix mirror = new Matrix();
        // A vertical flip puts the cut's bottom row first, so the reflection meets the image's
        // lower edge like a mirror.
        mirror.preScale(1, -1);
        Bitmap reflection = Bitmap.createBitmap(image, 0, imageHeight - shadowHeight, width, shadowHeight, mirror,
                false);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(reflection, 0, imageHeight, null);
        Paint fade = new Paint();
        fade.setShader(new LinearGradient(0, imageHeight, 0, height, 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
        // DST_IN keeps the pixels already drawn, multiplied by the gradient's alpha. The
        // reflection therefore starts at 0x70 alpha and fades to fully transparent at the bottom,
        // and the white of the gradient itself is never painted.
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, imageHeight, width, height, fade);
        // createScaledBitmap can return the source itself when the size already matches, and the
        // caller's bitmap must not be recycled here.
        if (image != bitmap) {
            image.recycle();
        }
        reflection.recycle();
        return result;
    }
}
