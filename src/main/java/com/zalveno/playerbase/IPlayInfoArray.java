package com.zalveno.playerbase;

import java.util.List;

/**
 * A list of play infos with access to the current entry and, through nested arrays, the one that
 * plays.
 */
public interface IPlayInfoArray {
    List<IPlayInfo> getPlayInfos();

    IPlayInfo getCurrent();

    IPlayInfo getActivePlayInfo();
}
