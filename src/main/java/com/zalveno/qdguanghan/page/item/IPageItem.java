/*
 * Contract for page entries: play, content id, typed views, release.
 */
package com.zalveno.qdguanghan.page.item;

import android.view.View;

public interface IPageItem {
    boolean play();

    String getContentId();

    View getView(int type, View clipView);

    void release();
}
