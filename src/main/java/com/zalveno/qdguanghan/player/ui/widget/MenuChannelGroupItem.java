/*
 * Renders one row of the group column, showing the group's content name and turning bold while
 * selected.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IPlayInfo;

public class MenuChannelGroupItem extends BaseItem {

	private TextView nameView;

	public MenuChannelGroupItem(final Context context) {
		super(context);
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_menu_channel_group_item, this);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);

		// The row takes focus and clicks as a whole, and its children never receive focus.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		nameView = (TextView) findViewById(R.id.channel_group_name);
	}

	@Override
	public void setData(IPlayInfo item, int position) {
		super.setData(item, position);
		if (item != null) {
			// The label shown is the group's content name, not its title.
			nameView.setText(item.getContentName());
		}
	}

	/**
	 * Bold follows the selection in both directions, so a reused row does not stay bold.
	 */
	@Override
	public void setSelected(boolean isSelected) {
		super.setSelected(isSelected);
		if(isSelected){
			nameView.getPaint().setFakeBoldText(true);
		}else{
			nameView.getPaint().setFakeBoldText(false);
		}
	}
}
