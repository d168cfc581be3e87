/*
 * A toolbar button for local app management, with an app icon, a label and a notification icon. A
 * click goes to AppManagerClickListener, and AppManagerReceiver is registered for a custom
 * broadcast as soon as the view is built. setState switches the icon between its normal and
 * highlighted drawables and records the current left edge. slideIn then animates the button from
 * that recorded edge to wherever the new layout put it. The label is shown only while the button
 * has focus.
 */
package com.zalveno.qdguanghan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.ChildFocusListener;

public class AnimAppManager extends LinearLayout implements ToolbarItem, ChildFocusListener {
	/*
	 * 本地应用管理
	 */
	private ImageView appIcon;

	TextView label;
	private ImageView notifyIcon;

	private BroadcastReceiver receiver = null;
	private int savedLeft = 0;

	public AnimAppManager(Context context) {
		super(context);
		initViews(context);
	}

	public AnimAppManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AnimAppManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_toolbar_appmanager,
				this);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setFocusable(true);
		notifyIcon =(ImageView) findViewById(R.id.app_manage_notifyIcon);
		appIcon = (ImageView) findViewById(R.id.app_manage_img);
		label = (TextView) findViewById(R.id.app_manage_txt);
		label.setVisibility(View.GONE);
		this.setOnClickListener(new AppManagerClickListener(this));
		
		// receiver is null only before this runs or after unregister, so each instance registers
		// once, and unregister is the only place that releases it.
		if (receiver == null) {
			receiver = new AppManagerReceiver(this);
			IntentFilter filter = new IntentFilter("app.manage.nofity.action");
			context.registerReceiver(receiver, filter);
		}
	}
	
	private void setNotifyVisible(boolean visible) {
		notifyIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void unregister() {
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onChildFocusChanged(View view, boolean showFocus) {
		label.setVisibility(showFocus ? VISIBLE : GONE);
	}

	@Override
	public void slideIn() {
		// If setState recorded 300 and the new layout puts the view at 180, offset is 120. The
		// view is first drawn 120 px to the right, at its old spot, then slides to 0 over 200 ms.
		int offset = savedLeft - getLeft();
		this.setTranslationX(offset);
		animate().translationX(0).setDuration(200)
				.setListener(new AppManagerSlideListener(this, offset)).start();
	}

	@Override
	public void setState(boolean showFocus) {
		if (showFocus) {
			appIcon.setImageResource(R.drawable.localapp_manage_small_highlight);
			// INVISIBLE rather than GONE keeps room for the label in the expanded row while it
			// stays hidden until focus arrives.
			label.setVisibility(View.INVISIBLE);
		} else {
			appIcon.setImageResource(R.drawable.localapp_manage_small);
			label.setVisibility(View.GONE);
		}
		// Recorded before the parent lays out again, so slideIn can measure how far the view
		// moved.
		savedLeft = getLeft();
	}

}
