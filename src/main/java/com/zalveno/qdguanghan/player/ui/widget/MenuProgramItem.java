/*
 * Renders one row of a program menu: setData copies text out of a SimplePlayInfo into a title
 * label and a time label, and setSelected passes the row's selection state on to the title view's
 * forced-focus switch. Info of any other IPlayInfo type reaches only BaseItem.setData.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.SimplePlayInfo;

public class MenuProgramItem extends BaseItem {

    private ForcedTextView titleView;
    private TextView timeView;

    public MenuProgramItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_menu_program_item, this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        // The row itself takes focus and clicks, and its inflated children never receive focus.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        titleView = (ForcedTextView) findViewById(R.id.menu_program_titie);
        timeView = (TextView) findViewById(R.id.time);
    }

    @Override
    public void setData(IPlayInfo info, int position) {
        super.setData(info, position);
        // An empty title or time leaves that label's earlier text in place, so a reused row keeps
        // what it showed before. The title comes from getPlayUrl and the time from getCoverUrl.
        if (info instanceof SimplePlayInfo) {
            SimplePlayInfo simplePlayInfo = (SimplePlayInfo) info;
            String title = simplePlayInfo.getPlayUrl();
            String time = simplePlayInfo.getCoverUrl();
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            if (!TextUtils.isEmpty(time)) {
                // only the part after the first space is shown, e.g. the time of a date-time string
                String[] strings = time.split(" ");
                if (strings.length > 1) {
                    timeView.setText(strings[1]);
                } else {
                    timeView.setText(time);
                }
            }
        }

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selecting turns forced focus on for the title and deselecting turns it off, so the
        // title's state follows the row's.
        if (selected) {
            titleView.setForcedFocus(true);
        } else {
            titleView.setForcedFocus(false);
        }
    }

}
