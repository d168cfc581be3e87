/*
 * A search toolbar button. It inflates an icon and a label, sends clicks to SearchClickListener,
 * and shows the label only while focused. setState switches between the highlighted and gray icons
 * and records the left edge. slideIn then animates the button from that edge to its new place.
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

public class AnimSearch extends LinearLayout implements ToolbarItem, ChildFocusListener {

	/*
	 * 搜索按钮
	 */
	private ImageView searchIcon;
	TextView searchText;
	private int savedLeft = 0;

	public AnimSearch(Context context) {
		super(context);
		initViews(context);
	}

	public AnimSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AnimSearch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_toolbar_search, this);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.HORIZONTAL);
		searchIcon = (ImageView) findViewById(R.id.activity_main_search_img);
		searchText = (TextView) findViewById(R.id.activity_main_search_txt);
		// Hidden at first; focus changes and setState control it from here on.
		searchText.setVisibility(View.GONE);
		this.setFocusable(true);
		this.setOnClickListener(new SearchClickListener(this));
	}

	@Override
	public void onChildFocusChanged(View view, boolean showFocus) {
		searchText.setVisibility(showFocus ? VISIBLE : GONE);
	}

	@Override
	public void slideIn() {
		// For example, a saved left of 250 and a new left of 330 give offset -80, so the button
		// starts 80 px left and moves right to 0.
		int offset = savedLeft - getLeft();
		this.setTranslationX(offset);
		animate().translationX(0).setDuration(200)
				.setListener(new SearchSlideListener(this, offset)).start();
	}

	@Override
	public void setState(boolean showFocus) {
		if (showFocus) {
			// INVISIBLE keeps room for the label in the expanded row, so focus can show it without
			// moving the other items.
			searchText.setVisibility(View.INVISIBLE);
			searchIcon.setImageResource(R.drawable.search_icon_highlight);
		} else {
			searchText.setVisibility(View.GONE);
			searchIcon.setImageResource(R.drawable.search_icon_gray);
		}
		savedLeft = getLeft();
	}
}
