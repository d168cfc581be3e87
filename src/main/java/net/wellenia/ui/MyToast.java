/*
 * Shows short toasts that use a custom layout. showMessage places the text near the bottom, and
 * showMessageAt lets the caller choose gravity and offsets.
 */
package net.wellenia.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.bylshop.R;

public class MyToast {

	private Context mContext;

	public MyToast(Context context) {
		mContext = context;
	}

	public void showMessage(String msg) {
		// Although named x, this value is passed as the y offset, lifting the toast above the
		// bottom edge.
		int x = mContext.getResources().getDimensionPixelSize(R.dimen.d_50dp);
		showMessageAt(msg, Gravity.BOTTOM, 0, x);
	}

	public void showMessageAt(String msg, int gravity, int xOffset, int yOffset) {
		View view = View.inflate(mContext, R.layout.toast, null);
		TextView tv = (TextView) view.findViewById(R.id.message_tv);
		tv.setText(msg);
		Toast toast = new Toast(mContext);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
