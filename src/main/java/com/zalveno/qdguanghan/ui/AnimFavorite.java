/*
 * A favorites toolbar button. It inflates an icon and a label, opens favorites through
 * FavoriteClickListener on click, and shows the label only while focused. setState swaps between
 * the light and dark icons and records the left edge. slideIn uses that edge to animate the button
 * from its old position to its new one.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.ChildFocusListener;

public class AnimFavorite extends LinearLayout implements ToolbarItem, ChildFocusListener {
	/*
	 * 收藏夹
	 */
	private ImageView icon;

	TextView label = null;
	private int savedLeft = 0;

	public AnimFavorite(Context context) {
		super(context);
		initViews(context);
	}

	public AnimFavorite(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AnimFavorite(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_toolbar_favorite,
				this);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.label = ((TextView) findViewById(R.id.favorite_txt));
		// Hidden at first; onChildFocusChanged and setState control it from here on.
		this.label.setVisibility(View.GONE);
		this.setFocusable(true);
		this.icon = ((ImageView) findViewById(R.id.favorite));
		this.setOnClickListener(new FavoriteClickListener(this));
	}

	@Override
	public void onChildFocusChanged(View view, boolean showFocus) {
		this.label.setVisibility(showFocus ? View.VISIBLE : View.GONE);
	}

	@Override
	public void slideIn() {
		// For example, a saved left of 500 and a new left of 420 give offset 80, so the view
		// starts 80 px right and slides back to 0.
		int offset = savedLeft - getLeft();
		setTranslationX(offset);
		animate().translationX(0).setDuration(200)
				.setListener(new FavoriteSlideListener(this, offset)).start();
	}

	@Override
	public void setState(boolean showFocus) {
		if (showFocus) {
			// INVISIBLE keeps space for the label in the expanded row, so it can appear on focus
			// without shifting its neighbors.
			this.label.setVisibility(View.INVISIBLE);
			this.icon.setImageResource(R.drawable.newui_favorite_light);
		} else {
			this.label.setVisibility(View.GONE);
			this.icon.setImageResource(R.drawable.newui_favorite_dark);
		}
		savedLeft = getLeft();
	}
}
