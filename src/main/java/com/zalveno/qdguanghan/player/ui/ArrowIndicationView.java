/*
 * Shows a full-screen, centred arrow image over the player that blinks while visible and then
 * hides itself again. Callers pick the up or down image through the chainable show methods. onShow
 * starts the blink and passes 90000 to the hide timer, and onHide cancels both. The buffering
 * state is kept in a flag, so a resume that comes right after buffering does not post the extra
 * five-second hide.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class ArrowIndicationView extends PlayMaskChildBase {

	private ImageView arrowImage;
	private Animation blinkAnimation;
	
	public ArrowIndicationView(Context context) {
		super(context);
		initView();
	}

	
	private void initView() {
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_arrows_indicator, this);
		arrowImage = (ImageView) findViewById(R.id.upArrow);
		blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
	}
	
	/**
	 * Only toggles while the view is shown, so a delayed call that arrives after the arrow has
	 * already gone is dropped.
	 */
	private void hideMask() {
		if (!isShown()) {
			return;
		}
		getPlayMask().toggleChild(getId());
	}
	
	public ArrowIndicationView showUpArrow() {
		arrowImage.setImageResource(R.drawable.newui_up_arrow);
		return this;
	}
	
	public ArrowIndicationView showDownArrow() {
		arrowImage.setImageResource(R.drawable.newui_down_arrow);
		return this;
	}
	
	
	@Override
	public boolean handleKeyWhenShown(KeyEvent keyEvent) {
		return false;
	}

	@Override
	public boolean isShowKey(KeyEvent keyEvent) {
		return false;
	}

	/**
	 * Mirrors the last buffering change; onResume reads it and then clears it.
	 */
	private boolean skipAutoHide = false;
	
	@Override
	public void onShow() {
		arrowImage.startAnimation(blinkAnimation);
		setHideMeTimer(90000);
	}

	@Override
	public void onBufferingChanged(IExtMediaPlayer mp, boolean inBuffering) {
		super.onBufferingChanged(mp, inBuffering);
		skipAutoHide = inBuffering;
	}

	
	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.CENTER;
	}

	@Override
	public int getMaskGravity() {
		return Gravity.CENTER;
	}

	@Override
	public void onHide() {
		cancelHideTimer();
		if (blinkAnimation != null) {
			blinkAnimation.cancel();
		}
	}
	
	@Override
	public boolean isPersistent() {		
		return false;
	}

	@Override
	public void onResume(IExtMediaPlayer mp) {
		super.onResume(mp);
		// A resume with the flag set skips the 5000 ms delayed hide once, because the flag is
		// cleared just below. For example, buffering true followed by a resume posts nothing, and
		// a second resume then posts the hide.
		if (!skipAutoHide) {
			postDelayed(()->this.hideMask(), 5000);
		}
		skipAutoHide = false;
	}
}
