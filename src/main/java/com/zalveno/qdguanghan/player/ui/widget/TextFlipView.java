/*
 * Shows a long text one wrapped line at a time and flips upward to the next line on a timer.
 * setText and onSizeChanged break the text into lines by letting an invisible multi-line TextView
 * wrap it at the current width. Two single-line TextViews then take turns as the current line and
 * the next one. index counts flips and picks both the visible view (index % 2) and the line (index
 * % lines.size()). A Timer ticks every 3 s and posts each tick to the UI thread, where flip
 * advances index, onLayout repositions the pair and a pre-draw listener animates them.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TextFlipView extends FrameLayout {

    private List<TextView> textViews;
    /**
     * Invisible and multi-line, with the same text size as the shown lines, so its line breaks
     * match what one shown line can hold.
     */
    private TextView measureView;
    private int index = 0;
    private String text;
    private List<String> lines;
    private Timer timer;
    private boolean stopped = false;

    public interface Callback {

        void onComplete();
    }

    public TextFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        textViews = new ArrayList<>();
        lines = new ArrayList<>();
        TextView textView0 = new TextView(context);
        textView0.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView0.setTextColor(0xFFFFFFFF);
        textView0.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext().getResources().getInteger(R.integer.i_30));
        textView0.setSingleLine();
        addView(textView0);
        textViews.add(textView0);

        TextView textView1 = new TextView(context);
        textView1.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView1.setTextColor(0xFFFFFFFF);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext().getResources().getInteger(R.integer.i_30));
        textView1.setSingleLine();
        addView(textView1);
        textViews.add(textView1);

        measureView = new TextView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        measureView.setLayoutParams(lp);
        measureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext().getResources().getInteger(R.integer.i_30));
        measureView.setVisibility(View.INVISIBLE);
        measureView.setSingleLine(false);
        addView(measureView);
    }

    /**
     * Until the measure view has a layout, getLineCount is 0 and lines stays empty. Lines that are
     * blank after trimming are dropped.
     */
    private void splitLines() {
        lines.clear();
        if (TextUtils.isEmpty(text)) return;
        measureView.setText(text);
        int count = measureView.getLineCount();
        for (int i = 0; i < count; ++i) {
            int start = measureView.getLayout().getLineStart(i);
            int end = measureView.getLayout().getLineEnd(i);
            String line = text.substring(start, end);
            if (!TextUtils.isEmpty(line.trim())) {
                lines.add(line);
            }
        }
    }

    private void animateOnPreDraw() {
        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                vto.removeOnPreDrawListener(this);
                // Runs after flip has incremented index and the new layout has placed the new
                // current view at the top and the previous one just above it. Shifting both down
                // by one height puts them back where they were on screen. Animating to zero then
                // slides the old line up and out while the new line rises into place.
                final TextView current = textViews.get(index % 2);
                final TextView next = textViews.get((index + 1) % 2);
                current.setTranslationY(current.getHeight());
                next.setTranslationY(next.getHeight());
                current.animate().setDuration(300).translationY(0);
                // Only the second animation reports its end. Both run 300 ms, and then updateTexts
                // loads the line after the new current one into the hidden view.
                next.animate().setDuration(300).translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        updateTexts();
                    }
                });
                return true;
            }
        });
    }

    private void startTimer(final Runnable task, long interval) {
        cancelTimer();
        Log.debug("TextFlipView", "create...Timer...");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, so the task is posted to the UI thread.
                TextFlipView.this.post(task);
            }
        }, interval, interval);
    }

    private void cancelTimer() {
        if (timer != null) {
            Log.debug("TextFlipView", "cancel...Timer...");
            timer.cancel();
            timer = null;
        }
    }

    public List<TextView> getTextViews() {
        return textViews;
    }

    public void flip() {
        ++index;
        animateOnPreDraw();
        requestLayout();
    }

    /**
     * 开启循环文字翻转
     * @param loop：非负值表示只循环loop次，
     *              负值表示不限次数循环
     *
     */
    public void startFlipping(final int loop, final Callback listener) {
        stopped = false;
        startTimer(new Runnable() {
            @Override
            public void run() {
                // A tick posted before stop() sees the flag and only cancels. With loop >= 0 the
                // run ends once index reaches loop * lines.size() - 1. For example, loop 2 with 3
                // lines flips at index 0 through 4, and the tick after index becomes 5 calls
                // onComplete instead of flipping. Loop 0 completes on the first tick.
                if (stopped) {
                    cancelTimer();
                } else if (loop >= 0 && index >= loop * lines.size() - 1) {
                    cancelTimer();
                    if (listener != null) {
                        listener.onComplete();
                    }
                } else {
                    flip();
                }
            }
        }, 3000L);
    }

    public void stop() {
        cancelTimer();
        stopped = true;
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        super.onLayout(change, l, t, r, b);
        // The current view fills the top, and the next view is parked one height above it, outside
        // the bounds.
        TextView textView0 = textViews.get(index % 2);
        TextView textView1 = textViews.get((index + 1) % 2);
        int width = getWidth();
        textView0.layout(0, 0, width, textView0.getHeight());
        textView1.layout(0, -textView1.getHeight(), width, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // The size follows the current single-line view, so the widget is one line tall unless the
        // parent spec decides. EXACTLY takes the spec size, AT_MOST caps it and UNSPECIFIED keeps
        // the child's size.
        TextView current = textViews.get(index % 2);
        int height = current.getMeasuredHeight();
        int width = current.getMeasuredWidth();

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Line breaks depend on width, so they are recomputed whenever the size changes.
        splitLines();
    }

    public void setText(String text) {
        this.text = text;
        splitLines();
        index = 0;
        updateTexts();
        requestLayout();
    }

    private void updateTexts() {
        if (!TextUtils.isEmpty(text) && lines.size() > 0) {
            TextView current = textViews.get(index % 2);
            current.setText(lines.get(index % lines.size()));
            TextView next = textViews.get((index + 1) % 2);
            next.setText(lines.get((index + 1) % lines.size()));
        }
    }
}
