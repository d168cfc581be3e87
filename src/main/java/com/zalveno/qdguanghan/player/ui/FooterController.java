/*
 * Abstract mask child that spans the full width with a fixed footer frame and inflates the
 * subclass layout into that frame's view stub during construction.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.PlayMaskChildBase;

abstract public class FooterController extends PlayMaskChildBase {

	private ViewStub viewStub;

	/**
	 * Called from the base constructor before subclass fields are initialised, so it must return a
	 * layout id without relying on them.
	 */
	abstract public int getViewStubResId();

	public FooterController(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater.from(context).inflate(R.layout.view_controller_footer,
				this, true);
		viewStub = (ViewStub) findViewById(R.id.view_stub);
		viewStub.setLayoutResource(getViewStubResId());
		viewStub.inflate();

	}

	@Override
	public void onShow() {
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}
