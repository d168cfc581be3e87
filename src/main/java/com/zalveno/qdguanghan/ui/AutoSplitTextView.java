/*
 * A TextView that breaks its own text into lines that fit its width, inserting newlines after
 * measuring each character with the view's paint. onLayout runs the split once a measured size
 * exists and replaces the text with the result, unless auto-splitting has been turned off.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {

    private boolean autoSplit = true;

    public AutoSplitTextView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
    }

    // 重新分段文本
    private String splitText(TextView tv) {
        String text = tv.getText().toString();

        Paint textPaint = tv.getPaint();

        float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        // Carriage returns are dropped and each paragraph is handled on its own. A paragraph that
        // fits is copied whole.
        String contents[] = text.replaceAll("\r", "").split("\n");
        float width;
        char ch;

        StringBuilder output = new StringBuilder();

        for (String content : contents) {

            if (textPaint.measureText(content) <= tvWidth) {
                output.append(content);

            } else {
                width = 0;
                for (int i = 0; i != content.length(); ++i) {
                    ch = content.charAt(i);
                    width += textPaint.measureText(String.valueOf(ch));
                    // The second test accepts a character that is first on its line, since the
                    // running width then equals that character's own width.
                    if (width <= tvWidth || width == textPaint.measureText(String.valueOf(ch))) {
                        output.append(ch);
                    } else {
                        output.append("\n");
                        // Retries the same character on the new line; a character wider than the
                        // whole width is kept on a line of its own.
                        --i;
                        width = 0;
                    }
                }
            }
            output.append("\n");
        }
        // Each paragraph gained a trailing newline, and the last one is removed unless the text
        // already ended with a newline. Empty text becomes "\n" and then "", which onLayout does
        // not apply.
        if (!text.endsWith("\n")) {
            output.deleteCharAt(output.length() - 1);
        }
        return output.toString();
    }

    // 此方法会在UI线程中调用，因而在此会重新分段、设置文本内容
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // 若尚未布局完成，获取不到宽度，先跳过
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            if (autoSplit) {
                String newText = splitText(this);
                if (!TextUtils.isEmpty(newText)) {
                    setText(newText);
                }
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * true表示每次setText后会自动分段，当重复调用setText进行同样的处理时可以设为false
     */
    public void setAutoSplitEnabled(boolean autoSplit) {
        this.autoSplit = autoSplit;
    }

}
