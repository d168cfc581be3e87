/*
 * A network-status toolbar button. Its icon reflects the connection type from NetworkState, and it
 * is kept current by a receiver for connectivity-change broadcasts. When AppSettings enables net
 * settings, the button is focusable and opens settings on click. Expanding then swaps in a
 * settings icon, and collapsing brings back the last network icon. When net settings are disabled,
 * the button is not focusable and its focus, slide and state methods do nothing, so it only shows
 * the network state.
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
import com.zalveno.qdguanghan.AppSettings;
import com.zalveno.tvui.ChildFocusListener;

public class AnimNetSettings extends LinearLayout implements ToolbarItem, ChildFocusListener {

	private ImageView netIcon;
	TextView settingsText;

	/**
	 * Remembers the last network icon, so collapsing can restore it after the settings icon was
	 * shown.
	 */
	private int currentIconRes = R.drawable.newui_wifi_disconnect;
	private BroadcastReceiver netReceiver = null;
	private int savedLeft = 0;

	public AnimNetSettings(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public AnimNetSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AnimNetSettings(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_toolbar_net_settings,
				this);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.HORIZONTAL);
		// NetworkState is initialized before updateNetIcon, which reads the connection type from
		// it.
		net.wellenia.network.NetworkState.init(getContext());
		netIcon = (ImageView) findViewById(R.id.netimg);
		settingsText = (TextView) findViewById(R.id.settings);
		settingsText.setVisibility(View.GONE);
		updateNetIcon();
		if (AppSettings.getInstance().isNetSettingEnabled()) {
			this.setFocusable(true);
			this.setOnClickListener(new NetSettingsClickListener(this));
		} else {
			this.setFocusable(false);
		}
		registerNetReceiver();
	}

	private void registerNetReceiver() {
		// Registered once at construction; unregister is the only place that removes it.
		if (netReceiver == null) {
			netReceiver = new NetStateReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			this.getContext().registerReceiver(netReceiver, filter);
		}
	}

	private void unregisterNetReceiver() {
		if (netReceiver != null) {
			this.getContext().unregisterReceiver(netReceiver);
			netReceiver = null;
		}
	}

	final void updateNetIcon() {
		// Type 0 selects the wifi icon, 1 the wired icon, and any other value the disconnected
		// icon. Each choice is also stored in currentIconRes.
		if (net.wellenia.network.NetworkState.getConnectionType() == 0) {
			netIcon.setImageResource(R.drawable.newui_wifi_connected);
			currentIconRes = R.drawable.newui_wifi_connected;
		} else if (net.wellenia.network.NetworkState.getConnectionType() == 1) {
			netIcon.setImageResource(R.drawable.newui_local_connected);
			currentIconRes = R.drawable.newui_local_connected;
		} else {
			netIcon.setImageResource(R.drawable.newui_wifi_disconnect);
			currentIconRes = R.drawable.newui_wifi_disconnect;
		}
	}

	public void unregister() {
		unregisterNetReceiver();
	}

	@Override
	public void onChildFocusChanged(View view, boolean showFocus) {
		if (AppSettings.getInstance().isNetSettingEnabled()) {
			settingsText.setVisibility(showFocus ? VISIBLE : GONE);
		}
	}

	@Override
	public void slideIn() {
		if (AppSettings.getInstance().isNetSettingEnabled()) {
			// For example, a saved left of 600 and a new left of 480 give offset 120, so the
			// button starts 120 px right and slides to 0 in 200 ms.
			int offset = savedLeft - getLeft();
			this.setTranslationX(offset);
			animate().translationX(0).setDuration(200)
					.setListener(new NetSettingsSlideListener(this, offset)).start();
		}
	}

	@Override
	public void setState(boolean showFocus) {
		if (AppSettings.getInstance().isNetSettingEnabled()) {
			if (showFocus) {
				settingsText.setVisibility(View.INVISIBLE);
				// The settings icon replaces the network icon while expanded; the else branch
				// restores it from currentIconRes.
				netIcon.setImageResource(R.drawable.newui_setting_highlight);
			} else {
				settingsText.setVisibility(View.GONE);
				netIcon.setImageResource(currentIconRes);
			}
			// Only recorded when net settings are enabled, which matches slideIn, the only place
			// that reads it.
			savedLeft = getLeft();
		}
	}
}
