/*
 * Plays an animated GIF with android.graphics.Movie, loaded from a raw resource or from a URL that
 * Volley downloads into CocosImageCache and a background thread decodes. Measuring scales the
 * movie down uniformly to fit the given size, layout centres it, and each draw picks the frame
 * from elapsed uptime modulo the movie duration. Drawing keeps invalidating itself while playing
 * and visible, so pause stops the loop and resume restarts it at the frame where it stopped.
 */
package com.zalveno.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.volley.VolleyClient;
import com.zalveno.cocos.CocosImageCache;
import com.zalveno.tools.volley.FileStreamRequest;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 显示GIF资源控件
 */
public class GifView extends View {
    private int gifResId;
    private RequestQueue requestQueue;
    /**
     * URL of the latest request; download callbacks compare against it so an older download cannot
     * replace a newer GIF.
     */
    private String gifUrl;

    private Movie movie;

    /**
     * Uptime at which frame time 0 would have been shown; 0 means the clock has not started.
     */
    private long startTime;

    /**
     * Milliseconds into the current loop of the movie.
     */
    private int currentTime;

    /**
     * Factor from movie pixels to view pixels, never above 1.
     */
    private float scale;

    private int scaledWidth;

    private int scaledHeight;

    /**
     * Where the scaled movie starts so that it is centred, in view pixels.
     */
    private float offsetX;

    private float offsetY;

    private volatile boolean paused;

    /**
     * Set by whichever visibility callback or layout ran last; gates the redraw loop.
     */
    private boolean visible;

    public GifView(Context context) {
        super(context);
    }

    /**
     * Freezes on the current frame: onDraw keeps drawing currentTime but stops advancing it and
     * requesting redraws.
     */
    public void pause() {
        if (paused) {
            return;
        }
        paused = true;
        postInvalidate();
    }

    /**
     * Requests layout so a newly decoded movie is measured, then moves startTime back by
     * currentTime so playback continues from the same frame; e.g. paused at 700 ms and resumed at
     * uptime 10000 gives startTime 9300.
     */
    public void resume() {
        requestLayout();
        if (paused) {
            paused = false;
            // 重置动画播放起始时间
            startTime = SystemClock.uptimeMillis() - currentTime;
        }
        // 重绘View
        postInvalidate();
    }

    /**
     * Divides the offsets by the scale because the canvas is scaled before drawing; e.g. scale 0.5
     * and offsetX 40 draws at 80 movie units, which lands at 40 view pixels.
     */
    private void drawFrame(Canvas canvas) {
        movie.setTime(currentTime);
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Runs on a worker thread: decodes the cached file directly from KitKat on, and before that
     * through a 16 KB buffered stream marked at its start. In both cases it posts resume 500 ms
     * later, even when decoding yields null.
     */
    private void decodeMovie() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            movie = Movie.decodeFile(CocosImageCache.getInstance().getCacheFilePath(gifUrl));
        } else {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(CocosImageCache
                        .getInstance().getCacheFilePath(gifUrl)), 16 * 1024);
                is.mark(16 * 1024);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (is != null) {
                movie = Movie.decodeStream(is);
            }
            Log.d("GifView", movie == null ? "decode file failed" : "decode file success");
        }

        // 开始播放GIF动画
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resume();
            }
        }, 500);
    }

    /**
     * Each call starts a new thread, keeping the file read off the UI thread.
     */
    private void decodeAsync() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                decodeMovie();
            }
        }).start();
    }

    /**
     * Stops the frame loop before dropping the movie; onDraw and onMeasure then treat the view as
     * empty.
     */
    private void releaseMovie() {
        pause();
        movie = null;
    }

    /**
     * Starts the clock at the first frame and wraps elapsed time by the duration, treating a zero
     * duration as 2000 ms so the modulo cannot divide by zero; e.g. duration 1200 after 3000 ms
     * gives frame time 600.
     */
    private void updateTime() {
        final long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }

        int duration = movie.duration();
        if (duration == 0) {
            duration = 2000;
        }

        currentTime = (int) ((now - startTime) % duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A paused view still draws its frozen frame; nothing is drawn until a movie exists.
        if (movie != null) {
            if (!paused) {
                updateTime();
                drawFrame(canvas);
                invalidateIfVisible();
            } else {
                drawFrame(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres using sizes from the last measure; e.g. width 300 and scaled width 200 give
        // offsetX 50.
        offsetX = (getWidth() - scaledWidth) / 2.0f;
        offsetY = (getHeight() - scaledHeight) / 2.0f;

        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the movie into any bounded spec while keeping its aspect ratio, with the larger
        // shrink ratio winning; e.g. a 400x200 movie limited to 200x200 gives scaleW 2, scaleH 1,
        // scale 0.5 and measures 200x100. Without a movie it uses the suggested minimum size.
        int measuredWidth;
        int measuredHeight;
        if (movie != null) {
            final int movieWidth = movie.width();
            final int movieHeight = movie.height();
            final int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            float scaleW = 1.0f;
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                if (movieWidth > maximumWidth) {
                    scaleW = (float) movieWidth / (float) maximumWidth;
                }
            }
            final int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
            float scaleH = 1.0f;
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                if (movieHeight > maximumHeight) {
                    scaleH = (float) movieHeight / (float) maximumHeight;
                }
            }
            // 按比例缩放
            scale = 1.0f / Math.max(scaleW, scaleH);
            measuredWidth = scaledWidth = (int) (movieWidth * scale);
            measuredHeight = scaledHeight = (int) (movieHeight * scale);
        } else {
            measuredWidth = getSuggestedMinimumWidth();
            measuredHeight = getSuggestedMinimumHeight();
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Each visibility callback overwrites the flag and restarts the redraw loop when visible.
        visible = screenState == View.SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }

    /**
     * Decodes the raw resource synchronously on the calling thread and remeasures; playback
     * follows from the next draw unless paused.
     */
    public void setGifResource(int resId) {
        this.gifResId = resId;
        movie = Movie.decodeStream(getResources().openRawResource(gifResId));
        requestLayout();
    }

    /**
     * Sets the gif url of the gif view
     *
     * @param gifUrl the gif url of the gif view to set.
     */
    public void setGifUrl(String gifUrl) {
        // Releasing first means an empty URL leaves the view blank and paused.
        if (movie != null) {
            releaseMovie();
        }

        if (TextUtils.isEmpty(gifUrl)) {
            Log.d("", "gif url is empty");
            return;
        }

        this.gifUrl = gifUrl;
        // A valid cached file is decoded straight away; otherwise the file is downloaded into the
        // cache keyed by its URL and decoded on success, and on error the view stays blank.
        if (CocosImageCache.getInstance().isImageFileValid(this.gifUrl)) {
            decodeAsync();
        } else {
            FileStreamRequest request = new FileStreamRequest(gifUrl, gifUrl,
                new FileStreamRequest.ListenerEx() {
                    @Override
                    public void onSuccess(String url, String cacheKey) {
                        // Drops results for a URL that has since been replaced.
                        if (GifView.this.gifUrl.equals(cacheKey)) {
                            decodeAsync();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
            // The queue is fetched once per view and reused for later URLs.
            if (requestQueue == null) {
                requestQueue = VolleyClient.getInstance().getRequestQueue(getContext());
            }
            requestQueue.add(request);
        }
    }
}
