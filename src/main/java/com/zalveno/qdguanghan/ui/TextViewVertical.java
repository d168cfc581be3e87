/*
 * Puts each character of the text on its own line by appending a line break after it, so "AB" is
 * shown as "A\nB\n". Empty or null text is passed through unchanged.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewVertical extends TextView{
	public TextViewVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			int length = text.length();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < length; i++) {
				sb.append(text.toString().subSequence(i, i + 1) + "\n");
			}
			text = sb.toString();
		}
		super.setText(text, type);
	}
}
