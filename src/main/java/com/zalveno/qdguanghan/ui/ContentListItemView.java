/*
 * Shows one menu entry as a poster tile with a title bar, tags, a superscript badge and a notify
 * icon. The notify icon follows menu versions kept in the "Menu" table: bindMenu with checkUpdate
 * compares the stored version with the bound menu's. When the tile then gains focus while the icon
 * shows, the current menu is saved and the icon is cleared five seconds later. Focus changes
 * coming through onChildViewSelected also switch the play-continue icon and are passed on to an
 * optional listener.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.app.ItemView;

import java.util.List;

public class ContentListItemView extends ItemView implements OnChildViewSelectedListener {
	/**
	 * Set by setPlayContIcon; onChildViewSelected swaps the icon drawable only while this is true.
	 */
	private boolean playContIconShown = false;
	private ImageView playContIconView;
	private ImageView maskView;
	private TextView appTagView;
	private RelativeLayout lowerLayout;
	private TextView upperTextView;
	private ImageView notifyIconView;
	private GetMenuData.Menu menu;
	private ImageView newTagView;
	private ImageView superscriptView;

	/**
	 * Only stored and returned here; nothing in this class loads it.
	 */
	private String imageUrl = "";

	private OnChildViewSelectedListener childSelectedListener;

	public ContentListItemView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Acts only while the notify icon is visible. Saving the menu records its version as seen, so
	 * a later checkMenuUpdate finds equal versions and keeps the icon hidden; after 5000 ms
	 * hideNotifyIcon clears the icon and the bound menu.
	 */
	private void refreshMenuItem() {
		if(notifyIconView.getVisibility() == VISIBLE) {
			if (menu != null) {
				Wellenia.getInstance().getDlbDb().getTable("Menu").upsert(menu, "menuid=?",new String[]{String.valueOf(menu.getMenuId())});
			}
			postDelayed(() -> ContentListItemView.this.hideNotifyIcon(), 5*1000);
		}
	}

	private void initViews() {
		// The tile is 215dp wide and 310dp high; below, the cover is fixed at 200dp by 303dp.
		int height=getResources().getDimensionPixelSize(com.zalveno.bylshop.R.dimen.d_310dp);
		int width=getResources().getDimensionPixelSize(com.zalveno.bylshop.R.dimen.d_215dp);
		setLayoutParams(new AbsListView.LayoutParams(width,height));
		// The stub layout must be inflated before the lookups below can find their views.
		getViewStub().setLayoutResource(com.zalveno.bylshop.R.layout.viewstub_listitem);
		getViewStub().inflate();
		superscriptView = findViewById(com.zalveno.bylshop.R.id.superscript);
		appTagView = findViewById(com.zalveno.bylshop.R.id.app_tag);
		upperTextView = findViewById(com.zalveno.bylshop.R.id.upperTextView);
		lowerLayout = findViewById(com.zalveno.bylshop.R.id.lowerLayout);
		newTagView = findViewById(com.zalveno.bylshop.R.id.new_tag);
		notifyIconView = findViewById(com.zalveno.bylshop.R.id.notifyIcon);
		playContIconView = findViewById(com.zalveno.bylshop.R.id.playContIcon);
		maskView = findViewById(com.zalveno.bylshop.R.id.mask);
		// Calls the base getTitleView on purpose, because this class overrides it to return
		// upperTextView; this hides the base class title.
		super.getTitleView().setVisibility(GONE);
		int capacityHeight = getResources().getDimensionPixelSize(com.zalveno.bylshop.R.dimen.d_303dp);
		int capacityWight = getResources().getDimensionPixelSize(com.zalveno.bylshop.R.dimen.d_200dp);
		setForegroundViewSizeInPixel(capacityWight, capacityHeight); // 封面与大小固定
		reset();
	}


	private void hideNotifyIcon() {
		// Passing null also drops the bound menu, so a later focus does not save it again.
		bindMenu(false, null);
	}

	/**
	 * Example: a stored version 3 against a bound version 4 shows the icon, while an equal or
	 * higher stored version leaves it hidden. A menu not yet stored is saved at its current
	 * version without showing the icon.
	 */
	private void checkMenuUpdate() {
		if (menu != null) {
			Table table = Wellenia.getInstance().getDlbDb().getTable("Menu");
			List<? extends IRecord> menus = table.select("menuid=?",
					new String[]{String.valueOf(menu.getMenuId())});
			if (!menus.isEmpty()) {
				GetMenuData.Menu theMenu = (GetMenuData.Menu) menus.get(0);
				if (theMenu.getVersion() < menu.getVersion()) {
					notifyIconView.setVisibility(VISIBLE);
				}
			}else {
				table.upsert(menu, "menuid=?",new String[]{String.valueOf(menu.getMenuId())});
			}
		}
	}

	@Override
	public void onChildViewSelected(View view, boolean hasFocus) {
		if (playContIconShown) {
			playContIconView.setImageResource(hasFocus ? com.zalveno.bylshop.R.drawable.play_cont_selected
					: com.zalveno.bylshop.R.drawable.play_cont_unselected);
		}

		// Losing focus leaves the menu state and the notify icon as they are.
		if(hasFocus) {
			refreshMenuItem();
		}

		if (childSelectedListener != null) {
			childSelectedListener.onChildViewSelected(view, hasFocus);
		}
	}

	public void reset(){
		// Goes through the overridden getTitleView, so it is upperTextView that is cleared; the
		// bitmap is removed before the default picture is set.
		getTitleView().setText("");
		getForegroundView().setImageBitmap(null);
        getForegroundView().setImageResource(com.zalveno.bylshop.R.drawable.item_default_pic);
		appTagView.setVisibility(View.GONE);
		superscriptView.setVisibility(View.GONE);
		lowerLayout.setVisibility(View.GONE);
		setNewTagVisible(false);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public View getMask() {
		return maskView;
	}

	@Override
	public TextView getTitleView() {
		return  upperTextView;
	}

	/**
	 * true tags the tile "Shop_SquareIcon", shrinks the cover to 200dp and gives the title lines
	 * at least 103dp; false restores the 303dp cover and drops the minimum height.
	 */
	public void setSquareStyle(boolean select){
		this.setTag(com.zalveno.bylshop.R.id.tag_is_icon, select ? "Shop_SquareIcon" : "other");;
		upperTextView.setBackgroundColor(getContext().getResources().getColor(select ? com.zalveno.bylshop.R.color.search_item_background_color: com.zalveno.bylshop.R.color.shop_item_bg));

		LinearLayout layout =   findViewById(com.zalveno.bylshop.R.id.titlelines);
		if(select){
			layout.setMinimumHeight(getResources().getDimensionPixelSize(com.zalveno.bylshop.R.dimen.d_103dp));
			setForegroundViewHeightInPixel(getResources().getDimensionPixelSize(com.zalveno.bylshop.R.dimen.d_200dp));
		}else {
			layout.setMinimumHeight(0);
			setForegroundViewHeightInPixel(getResources().getDimensionPixelSize(com.zalveno.bylshop.R.dimen.d_303dp));
		}
	}

	public void setNewTagVisible(boolean visible) {
		newTagView.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * The notify icon is hidden first; with checkUpdate true, the version check may show it again.
	 */
	public void bindMenu(boolean checkUpdate, GetMenuData.Menu menu) {
	    this.menu = menu;
		notifyIconView.setVisibility(GONE);
		if (checkUpdate) {
			checkMenuUpdate();
		}
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;
	}

	public void setOnChildViewSelectedListener(OnChildViewSelectedListener l) {
		childSelectedListener = l;
	}

	public void setPlayContIcon(boolean show) {
		this.playContIconShown = show;
		// Always starts from the unselected drawable; later focus changes switch it.
		playContIconView.setImageResource(com.zalveno.bylshop.R.drawable.play_cont_unselected);
		playContIconView.setVisibility(playContIconShown ? VISIBLE : GONE);
	}

	public void setSuperScriptUrl(final String url) {
		// The badge becomes visible only once the image has loaded; on failure it keeps the
		// visibility reset gave it. Returning false from both callbacks lets Glide go on to update
		// the target as usual.
		if (url != null && !TextUtils.isEmpty(url)) {
			GlideApp.with(getContext()).load(url)
					.listener(new RequestListener<Drawable> () {
						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							superscriptView.setVisibility(VISIBLE);
							return false;
						}

						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							return false;
						}
					})
					.into(superscriptView);
 		}

	}
}
