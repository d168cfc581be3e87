/*
 * Bottom-anchored mask child with no content and no key handling of its own, whose visibility is
 * toggled by buffering changes.
 */
package com.zalveno.qdguanghan.player.ui;

import android.view.Gravity;
import android.view.KeyEvent;

import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class GhsBanner extends PlayMaskChildBase {

	@Override
	public boolean handleKeyWhenShown(KeyEvent event) {
		return false;
	}

	@Override
	public boolean isShowKey(KeyEvent event) {
		return false;
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onBufferingChanged(IExtMediaPlayer mp, boolean inBuffering) {
		super.onBufferingChanged(mp, inBuffering);
		// The child is toggled after the base handling on every buffering change, start and end
		// alike.
		getPlayMask().toggleChild(getId());
	}

	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.UP;
	}

	@Override
	public int getMaskGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	public void onHide() {
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	protected GhsBanner() {
		super(null);
	}
	
}
