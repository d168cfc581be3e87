/*
 * Callback that receives the integer page states sent by MasonryPage.dispatchState.
 */
package com.zalveno.qdguanghan.page;

public interface IPageStateObserver {
	public void onStateChanged(int state);
}
