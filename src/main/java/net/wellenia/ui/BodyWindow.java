/*
 * FrameLayout with no added behavior, offering only the constructor that layout inflation uses.
 */
package net.wellenia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BodyWindow extends FrameLayout {
	public static int defaultValue = -1;

	public BodyWindow( Context context, AttributeSet att ) {
		super( context, att);
	}
}
