package com.zalveno.playerbase;

import java.util.List;

/**
 * A list of play infos with access to the current and the first entry.
 */
public interface IPlayInfoArray {
    List<IPlayInfo> getInfoList();

    IPlayInfo getCurrentInfo();

    IPlayInfo getFirstInfo();
}
