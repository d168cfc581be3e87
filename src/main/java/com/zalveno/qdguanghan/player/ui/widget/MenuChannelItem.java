/*
 * Renders one channel row: a numbered title, a subtitle holding the play id or the current
 * program, and a playing flag shown for the active channel. setProgram lets the container replace
 * the subtitle of the highlighted row.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.Config;
import com.zalveno.tools.glide.GlideApp;

import java.text.NumberFormat;

public class MenuChannelItem extends BaseItem {

	private ForcedTextView titleView;
	private ForcedTextView subtitleView;
	private ImageView flagImage;

	public MenuChannelItem(final Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_menu_channel_item, this);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);

		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		titleView = findViewById(R.id.menu_commen_titie);
		subtitleView = findViewById(R.id.small_title);

		flagImage = findViewById(R.id.flag);
		// A failed image load is printed and leaves the flag empty, so creating the row still
		// succeeds.
		try {
			GlideApp.with(flagImage).load(R.drawable.channel_playing).into(flagImage);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param item data info.
	 * @param position current channel index.
	 */
	@Override
	public void setData(IPlayInfo item, int position) {
		super.setData(item, position);
		if (item == null) {
			return;
		}
		subtitleView.setText(item.getPlayId());

		String title = item.getTitle2();

		// The number comes from the item's title for the one configured channel handled below,
		// with ※ when that title is empty, and from the row position otherwise.
		String code = "";
		switch (Config.getInstance().getChannel()) {
			case CHANNEL_IQIYI:
				code = item.getTitle();
				if (TextUtils.isEmpty(code)) {
					code = "※";
				}

				break;
			default:
				code = position + "";
				break;
		}

		// Short all-digit codes are shown one higher and padded to three digits: 7 becomes 008 and
		// 42 becomes 043. Longer codes such as 1234 and non-digit codes such as ※ stay as they
		// are.
		if (TextUtils.isDigitsOnly(code)) {
			if (code.length() <= 3) {
				code = String.format("%03d", Integer.parseInt(code) + 1);
			}
		}
		NumberFormat format = NumberFormat.getInstance();
		// 设置最小整数位数
		format.setMinimumIntegerDigits(3);

		// With an empty title2 the title view keeps whatever text it already had.
		if (!TextUtils.isEmpty(title)) {
			title = code + "  " + title;
			titleView.setText(title);
		}

		if (item.isActive()) {
			flagImage.setVisibility(View.VISIBLE);
		} else {
			flagImage.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty program keeps the play id that setData placed in the subtitle.
	 */
	public void setProgram(String program) {
		if(!TextUtils.isEmpty(program)) {
			subtitleView.setText(program);
		}
	}

	@Override
	public void setSelected(boolean isSelected) {
		super.setSelected(isSelected);
		if(isSelected){
			titleView.getPaint().setFakeBoldText(true);
		}else{
			titleView.getPaint().setFakeBoldText(false);
		}
	}
}
