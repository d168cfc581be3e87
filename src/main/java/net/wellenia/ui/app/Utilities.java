/*
 * Static bitmap helpers for icons and labels. The icon size is computed once from a dimension
 * resource by initSizes, unless setIconSize sets it first. fitBitmap and drawableToBitmap read
 * that size while holding the lock on the shared drawCanvas. drawableToBitmap also draws into that
 * canvas and reuses a shared Rect under the same lock. BubbleText measures its text and bitmap
 * sizes once in its constructor and then renders up to two centered lines into an alpha-only
 * bitmap.
 */
package net.wellenia.ui.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.zalveno.tvui.R;

final class Utilities {
    private static final String TAG = Utilities.class.getName();

    static int sharedCounter = 0;
    private static int iconWidth = -1;
    private static int iconHeight = -1;
    private static int paddedWidth = -1;
    private static int paddedHeight = -1;
    private static final Canvas drawCanvas = new Canvas();

    static {
        // Every bitmap drawn through the shared canvas is drawn with dithering removed and bitmap
        // filtering added.
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    static Bitmap fitBitmap(Bitmap bitmap, Context context){
        final Canvas canvas = drawCanvas;
        // Same lock as drawableToBitmap, which guards the shared icon sizes.
        synchronized (canvas) {
            if(iconWidth == -1){
                initSizes(context);
            }
            // A bitmap already at icon size is returned as is; any other size is scaled to it.
            if(bitmap.getWidth() == iconWidth && bitmap.getHeight() == iconHeight){
                return bitmap;
            }
            // Width and height are scaled separately, so the aspect ratio is not kept: a 100x50
            // bitmap is stretched to iconWidth by iconHeight.
            return Bitmap.createScaledBitmap(bitmap, iconWidth, iconHeight, true);
        }
    }
    /**
     * Returns a Bitmap of the drawable's intrinsic size, or the icon size if it reports none,
     * with the drawable drawn into it.
     *
     * @param icon The icon to draw.
     *
     * @return A bitmap containing the icon.
     */
    static Bitmap drawableToBitmap(Drawable icon, Context context) {
        synchronized (drawCanvas) { // Ensure that only one bitmap is created at a time
            if(iconWidth == -1){
                initSizes(context);
            }
            int width = icon.getIntrinsicWidth();
            int height = icon.getIntrinsicHeight();
            // A drawable that reports no intrinsic size, such as a plain color, falls back to the
            // icon size.
            if (width <= 0 || height <= 0) {
                width = iconWidth;
                height = iconHeight;
            }

            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }

            // the texture has the drawable's own size
            int textureWidth = width;
            int textureHeight = height;

            final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight,
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = drawCanvas;
            canvas.setBitmap(bitmap);
            int left = (textureWidth-width) / 2;
            int top = (textureHeight-height) / 2;

            // The caller's bounds are saved and restored afterwards, so the drawable looks
            // unchanged apart from any intrinsic size or density set above.
            savedBounds.set(icon.getBounds());
            icon.setBounds(left,top,width + left,height + top);
            icon.draw(canvas);
            icon.setBounds(savedBounds);

            return bitmap;
        }
    }

    static int[] sColors = { 0xffff0000, 0xff00ff00, 0xff0000ff };

    private static final Paint blurPaint = new Paint();
    private static final Paint blurMaskPaint = new Paint();
    private static final Paint highlightPaint = new Paint();
    private static final Paint warningPaint = new Paint();
    private static final Paint dimPaint = new Paint();
    private static final Rect tempRect = new Rect();
    private static final Rect savedBounds = new Rect();

    /**
     * Sets the icon size; the padded size is two pixels larger.
     */
    @SuppressWarnings("unused")
    public static void setIconSize(int iconSize){

        // After this runs, iconWidth is no longer -1, so the lazy initSizes call is skipped and
        // the paints it configures stay at their defaults.
        iconWidth = iconHeight = iconSize;
        paddedWidth = paddedHeight = iconWidth+2;
    }

    private static void initSizes(Context context){
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final float density = metrics.density;
        // getDimension already converts to pixels; the int cast drops the fraction.
        iconWidth = iconHeight = (int) resources.getDimension(R.dimen.d_80dp);
        paddedWidth = paddedHeight = iconWidth + 2;


        // The blur radius scales with density, for example 5 dp becomes 10 px at density 2.
        blurMaskPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));

        highlightPaint.setColor(0xffffc300);

        warningPaint.setColor(0xffff8e00);

        ColorMatrix dimMatrix = new ColorMatrix();
        dimMatrix.setSaturation(0.2f);

        dimPaint.setColorFilter(new ColorMatrixColorFilter(dimMatrix));
        dimPaint.setAlpha(0x88);
    }



    /**
     * Copies the highest set bit of i/2 into every lower bit and adds one, which gives the power
     * of two just above i/2. If that result is i itself, i was already a power of two. For 20:
     * half is 10 (1010), it is filled to 15 and becomes 16, which is not 20, so 32 is returned.
     * For 16: 8 fills to 15 and becomes 16, which is returned as is.
     */
    static int roundUpPowerOfTwo(int i) {
        int half = i >> 1;
        int bit;
        // find the highest set bit of half
        for (bit = 0x8000000; bit != 0 && (half & bit) == 0; bit >>= 1) {
        }
        // set every bit below it
        for (; bit != 0; bit >>= 1) {
            half |= bit;
        }
        half++;
        return half != i ? half << 1 : half;
    }

    static class BubbleText {

        private final float maxTextWidth;
        private final int textPadding;
        private final int baseline;
        private final int lineHeight;
        private final TextPaint textPaint;
        private final RectF textBounds = new RectF();
        private final int bitmapWidth;
        private final int bitmapHeight;
        private final int dpi;


        @SuppressWarnings("unused")
        BubbleText(Context context) {
            final Resources resources = context.getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            final float density = metrics.density;
            // The density is stored so that each rendered bitmap carries the display's dpi.
            dpi = metrics.densityDpi;
            final float padding = 2.0f * density;
            float textViewMaxWidth = resources.getDimension(R.dimen.d_120dp);
            textBounds.left = 0.0f;
            textBounds.top = 0.0f;
            textBounds.right = (int) textViewMaxWidth;

            // Lines are wrapped 2 dp short of the box on each side.
            maxTextWidth = textViewMaxWidth - padding - padding;

            final TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(Typeface.DEFAULT);
            final float textSize = 13.0F * density;
            textPaint.setTextSize(textSize);
            textPaint.setColor(0xffffffff);
            textPaint.setAntiAlias(true);

            final float ascent = -textPaint.ascent();
            final float descent = textPaint.descent();
            textPadding = (int) 0.5f;
            // baseline is the ascent rounded to whole pixels, and lineHeight is ascent plus
            // descent rounded.
            baseline = (int) (0.0f + ascent + 0.5f);
            lineHeight = (int) (0.0f + ascent + descent + 0.5f);
            int bitmapTextHeight = (int) (0.0f + 2 * lineHeight + 0.5f);

            // The height is room for two lines, rounded up to a power of two.
            bitmapHeight = roundUpPowerOfTwo(bitmapTextHeight);
            bitmapWidth = (int) (textBounds.width() + 0.5f);
            // bitmapWidth is the box width rounded, so this shifts the box by at most half a pixel
            // to center it.
            textBounds.offsetTo((bitmapWidth - textBounds.width()) / 2.0f, 0.0f);
            this.textPaint = textPaint;
        }

        Bitmap renderText(String text) {
            // ALPHA_8 keeps only coverage, so the white paint color is not stored; the bitmap is a
            // mask.
            final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
            bitmap.setDensity(dpi);
            final Canvas canvas = new Canvas(bitmap);
            final StaticLayout layout = new StaticLayout(text, textPaint, (int) maxTextWidth,
                    Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

            int count = layout.getLineCount();
            // Any lines past the second are dropped, since the bitmap only has room for two.
            if (count > 2) {
                count = 2;
            }
            for (int i=0; i<count; i++) {
                String lineString = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
                float lineWidth = textPaint.measureText(lineString);
                // Each line is centered again by hand inside textBounds, using its measured width,
                // even though the layout was built centered.
                float blank = (float) ((textBounds.width() - lineWidth) * 0.5);
                int x1 = (int)(textBounds.left + blank);
                canvas.drawText(lineString, x1, baseline+i*lineHeight, textPaint);
            }
            return bitmap;
        }

    }
}
