/*
 * Video info that always reports itself as not seekable.
 */
package com.zalveno.qdguanghan.player.data;

public class PlayInfoLive extends PlayInfoVideo{

	@Override
    public boolean isSeekable() {
        return false;
    }

	protected PlayInfoLive() {
		super(null);
	}
	
	
}
