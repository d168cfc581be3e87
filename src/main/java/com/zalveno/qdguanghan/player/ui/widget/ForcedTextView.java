/*
 * A TextView whose focus state is set by the caller and not by real focus. isFocused,
 * onFocusChanged and onWindowFocusChanged all report forcedFocus in place of the value the
 * framework passes.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ForcedTextView extends AppCompatTextView {
    private boolean forcedFocus = false;
    public ForcedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForcedFocus(boolean forcedFocus){
        this.forcedFocus = forcedFocus;
        // Setting the same text again makes the view re-render with the new focus state.
        refreshText();
    }

    public void refreshText(){
        String content = this.getText().toString();
        setText(content);
    }

    @Override
    public boolean isFocused() {
        return forcedFocus;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The real focus argument is replaced, so gaining or losing real focus does not change how
        // the view behaves.
        super.onFocusChanged(this.forcedFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(this.forcedFocus);
    }


}
