/*
 * Builds a play info from the calling context and the intent.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.content.Intent;

public interface IPlayInfoFactory {
    IPlayInfo createPlayInfo(Context context, Intent intent);
}
