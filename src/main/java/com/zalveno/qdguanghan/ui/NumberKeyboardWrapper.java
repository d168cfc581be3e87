/*
 * Numeric keypad that forwards each press as a string to a single ITextCallback. Digit and delete
 * buttons send their label text, and the asterisk image sends "*".
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;

public class NumberKeyboardWrapper extends FrameLayout implements View.OnFocusChangeListener{
    /**
     * Indexes 0 to 9 hold the digit buttons in order and the last index holds delete; buttons is
     * filled in the same order.
     */
    private int[] buttonIds = new int[] {
            R.id.number_keyboard_wrapper_btn0,
            R.id.number_keyboard_wrapper_btn1,
            R.id.number_keyboard_wrapper_btn2,
            R.id.number_keyboard_wrapper_btn3,
            R.id.number_keyboard_wrapper_btn4,
            R.id.number_keyboard_wrapper_btn5,
            R.id.number_keyboard_wrapper_btn6,
            R.id.number_keyboard_wrapper_btn7,
            R.id.number_keyboard_wrapper_btn8,
            R.id.number_keyboard_wrapper_btn9,
            R.id.number_keyboard_wrapper_delete_btn
    };
    private Button[] buttons = new Button[buttonIds.length];

    private ITextCallback textCallback;

    public NumberKeyboardWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * One listener serves every key, and presses are dropped while no callback is set.
     * NumberKeyboardHeader treats a key as delete only when its text equals the
     * number_keyboard_delete string, so the delete button's label must match that resource.
     */
    private ImageView.OnClickListener clickListener = new ImageView.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("NumberKeyboardWrapper", "QMSG:onClick: ");
            if (textCallback != null) {
                String text = v instanceof ImageView ? "*" : (String) ((Button) v).getText();
                textCallback.onText(text);
            }
        }
    };
    
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_number_keyboard_wrapper, this, true);
        ImageView asteriskImgv = (ImageView) findViewById(R.id.number_keyboard_wrapper_asterisk_imgv);
        asteriskImgv.setOnClickListener(clickListener);

        for (int i = 0, len = buttonIds.length; i < len; i ++) {
            buttons[i] = (Button) findViewById(buttonIds[i]);
            buttons[i].setOnClickListener(clickListener);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        
    }
    
    /**
     * Receives one key string per press.
     */
    public interface ITextCallback {
        void onText(String text);
    }
    
    public void setITextCallback(ITextCallback callback) {
        this.textCallback = callback;
    }
}
