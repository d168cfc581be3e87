/*
 * Base IPlayInfo with default answers that hands preparation results to a stored callback. A
 * subclass sets the callback, then reports through notifyResult at once or through scheduleResult
 * after a delay; with an Activity context, the result is posted to that Activity's UI thread.
 * destroy deactivates the info, cancels any scheduled result and drops the callback, so a result
 * still pending is discarded.
 */
package com.zalveno.playerbase;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

abstract public class PlayInfoBase implements IPlayInfo {

	private Context context;
	private IPlayInfoCallback callback;
	private IPlayInfoCallback extraCallback;
	Timer timer = null;
	private Object data;
	private String title = "";
	boolean active = false;

	protected Context getContext() {
		return context;
	}

	public PlayInfoBase(Context context) {
		this.context = context;
	}

	@Override
	public void destroy() {
		setActive(false);
		cancelTimer();
		data = null;
		callback = null;
	}

	abstract public void setMaskChildren(List<PlayMaskChildBase> childs);

	@Override
	public void onAttach() {
	}

	@Override
	public IExtMediaPlayer createPlayer(Object url) {
		return new ExtMediaPlayer();
	}

	@Override
	public Object getDataSource() {
		return getPlayUrl(getCurrentIndex());
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public boolean canSkipAhead() {
		return false;
	}

	@Override
	public boolean isLive() {
		return false;
	}


	@Override
	public boolean isPositionValid(int position) {
		return false;
	}


	@Override
	public void releasePlayer(IExtMediaPlayer player) {
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}


	@Override
	public List<IPlayInfo> getSubInfos() {
		return Collections.emptyList();
	}

	@Override
	public String getPlayUrl() {
		
		return "";
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public void setExtraCallback(IPlayInfoCallback callback) {
		extraCallback = callback;
	}
	
	protected IPlayInfoCallback getCallback() {
		return callback;
	}
	
	protected void setCallback(IPlayInfoCallback callback) {
		this.callback = callback;
	}
	
	
	protected boolean isMultiPart() {
		return false;
	}



	private void cancelTimer() {
		if(null != timer){
			timer.cancel();
			timer = null;
		}
	}

	protected void notifyResult(final boolean success, final ErrorType type, final String desc) {
		if(null == callback)
			return;
		// callback is checked again inside the posted Runnable because destroy may clear it before
		// the UI thread runs the Runnable.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(null != callback)
						callback.onResult(PlayInfoBase.this, success, type, desc);
				}
			});
		}else{
			callback.onResult(this, success, type, desc);
		}
	}

	protected void scheduleResult(final boolean success, final ErrorType type, final String content, long delay) {
		// Only the latest scheduled result fires, because the previous timer is cancelled first.
		// The task runs on the Timer thread, so without an Activity context the callback is called
		// on that thread.
		cancelTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				notifyResult(success, type, content);
			}
		}, delay);
	}
}
