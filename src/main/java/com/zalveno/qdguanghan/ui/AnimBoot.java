/*
 * A toolbar toggle for launch at boot, driven by BootConfig. When collapsed it shows a gray icon
 * chosen from the current setting. When expanded it hides that icon and shows the PowerView
 * switch, and the status text appears only while the item has focus. Clicks go to
 * BootClickListener. setState records the left edge, which slideIn uses to animate the item into
 * its new position.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.BootConfig;
import com.zalveno.tvui.ChildFocusListener;
import com.zalveno.tvui.FocusHighlight;

public class AnimBoot extends LinearLayout implements ToolbarItem, ChildFocusListener {
	TextView statusText;
	PowerView powerSwitch;
	private ImageView grayIcon;
	FocusHighlight focusHighlight;
	BootConfig bootConfig;
	private int savedLeft = 0;

	public AnimBoot(Context context) {
		super(context);
		initViews(context);
	}

	public AnimBoot(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AnimBoot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void updatePowerIcon() {
		if (bootConfig.isBootEnabled()) {
			grayIcon.setImageResource(R.drawable.power_open);
		} else {
			grayIcon.setImageResource(R.drawable.power_close);
		}
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_toolbar_boot, this);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.HORIZONTAL);

		// BootConfig is created before the text, switch and icon are set up, because each of them
		// reads isBootEnabled.
		bootConfig = new BootConfig(context);
		setFocusable(true);

		this.statusText = ((TextView) findViewById(R.id.boot_txt));
		// The status text is chosen from the setting once, here.
		this.statusText.setText(
				this.bootConfig.isBootEnabled() ? "开机自启动"
						: "开机不启动");
		this.statusText.setVisibility(View.GONE);

		this.grayIcon = (ImageView) findViewById(R.id.boot_gray);
		this.grayIcon.setVisibility(View.VISIBLE);

		this.powerSwitch = ((PowerView) findViewById(R.id.boot_switcher));
		this.powerSwitch.setVisibility(View.GONE);

		// The switch starts in the current boot state, so expanding shows the right position.
		this.powerSwitch.setPowerOn(this.bootConfig.isBootEnabled());

		this.setOnClickListener(new BootClickListener(this));

		updatePowerIcon();
	}

	@Override
	public void onChildFocusChanged(View view, boolean showFocus) {
		statusText.setVisibility(showFocus ? View.VISIBLE : View.GONE);
	}

	@Override
	public void slideIn() {
		// With a recorded left of 40 and a new left of 160, offset is -120. The item starts 120 px
		// to the left and glides right to 0 in 200 ms.
		int offset = savedLeft - getLeft();
		setTranslationX(offset);
		animate().translationX(0).setDuration(200)
				.setListener(new BootSlideListener(this, offset)).start();
	}

	@Override
	public void setState(boolean showFocus) {
		if (showFocus) {
			this.statusText.setVisibility(View.INVISIBLE);
			this.powerSwitch.setVisibility(View.VISIBLE);
			this.grayIcon.setVisibility(View.GONE);
		} else {
			this.statusText.setVisibility(View.GONE);
			this.powerSwitch.setVisibility(View.GONE);
			// The setting is read again on each collapse, so a change made while expanded shows in
			// the gray icon.
			updatePowerIcon();
			this.grayIcon.setVisibility(View.VISIBLE);
		}
		savedLeft = getLeft();
	}

}
