/*
 * An item view for a list that holds the play entry passed to setData and returns it from getData,
 * and keeps references to its context and to itself for subclasses.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalveno.playerbase.IPlayInfo;

public class BaseItem extends RelativeLayout {


    /**
     * 获得数据
     *
     * @return
     */
    public IPlayInfo getData() {
        return playInfo;
    }

    public BaseItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        selfView = this;
        this.context = context;
    }

    public void setData(IPlayInfo playInfo, int index) {
        this.playInfo = playInfo;
    }

    /**
     * Stays null until setData is first called, so getData returns null before that.
     */
    protected IPlayInfo playInfo;
    protected Context context;
    protected View selfView;

    /**
     * Lists the key directions and actions an item may react to: four arrows, back and OK.
     */
    public enum FocusDirection {
        FOCUS_UP, FOCUS_DOWN, FOCUS_RIGHT, FOCUS_LEFT, KEYCODE_BACK, FOCUS_OK
    }

}
