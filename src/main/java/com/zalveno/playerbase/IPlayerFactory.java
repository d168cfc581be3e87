/*
 * Creates a player for a data source and takes it back to release it.
 */
package com.zalveno.playerbase;

public interface IPlayerFactory {

    IExtMediaPlayer createPlayer(Object dataSource);

    void releasePlayer(IExtMediaPlayer mediaPlayer);
}
