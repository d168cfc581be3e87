/*
 * Shows a limited-time shopping page for one menu whose id, parent id, title and background URL
 * come from intent extras. Child menus come from HomeDataKeeper's cached menu data when it has
 * any; otherwise they are requested with GetMenu, whose reply arrives in onProtocolSucceed. Either
 * way, showMenus feeds the same list to the label row and the content container. These two views
 * drive each other through listeners: a selected label switches the content page, and moving focus
 * down or up slides the whole frame. Countdown events from the label row raise a full-screen
 * overlay that can jump to a pending menu.
 */
package com.zalveno.qdguanghan.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.ui.LimitedShoppingContainerView;
import com.zalveno.qdguanghan.ui.LimitedShoppingLabelsView;
import com.zalveno.qdguanghan.ui.LimitedShoppingRecyclerView;
import com.zalveno.qdguanghan.ui.RoundProgressBar;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;

import java.util.List;

public class LimitedShoppingActivity extends ActivityBase implements IAppBaseCallback {

	private LimitedShoppingContainerView contentView;
	private LimitedShoppingLabelsView labelsView;
	private LinearLayout frameLayout;

	private RelativeLayout fullLayout;
	private RoundProgressBar progressBar;
	private TextView countdownTitle;
	private Button countdownButton;

	private GetMenuData.Menu menu;

	/**
	 * Focused view saved when a countdown overlay opens, so that dismissCountdown can give focus
	 * back.
	 */
	private View lastFocusView;

	/**
	 * Menu named by the running countdown; it is non-null while the overlay waits for a choice and
	 * cleared when it is dismissed or chosen.
	 */
	private GetMenuData.Menu pendingMenu;

	private AppBaseHandler handler;

	private void requestMenu() {
		GetMenu request = new GetMenu(this, Config.getInstance());
		request.setMenuId(menu.getMenuId());
		// Sent with caching off; the reply comes back through handler to this activity's
		// callbacks.
		request.setCacheable(false);
		request.execute(handler);
	}

	private void dismissCountdown() {
		// Does nothing when no countdown is pending, so a back key followed by the
		// end-of-countdown event closes the overlay only once.
		if (pendingMenu == null)
			return;

		if (lastFocusView != null) {
			lastFocusView.requestFocus();
			lastFocusView = null;
		}

		pendingMenu = null;
		fullLayout.setVisibility(View.GONE);
	}

	private void initCountdownViews() {
		fullLayout = (RelativeLayout) findViewById(R.id.limited_shopping_full_layout);
		countdownTitle = (TextView) findViewById(R.id.limited_shopping_countdown_title);
		progressBar = (RoundProgressBar) findViewById(R.id.limited_shopping_progress);
		progressBar.setTextColor(0xffffffff);
		progressBar.setCricleColor(0x55000000);
		progressBar.setCricleProgressColor(0xffffffff);
		progressBar.setRoundProgressWidth(getResources().getDimension(R.dimen.d_10dp));
		progressBar.setTextSize(getResources().getDimensionPixelOffset(R.dimen.d_23sp));
		// Progress runs from 0 to 10, the same range onCountdown sends, so a value of 5 is half
		// the maximum.
		progressBar.setMax(10);
		countdownButton = (Button) findViewById(R.id.limited_shopping_countdown_button);
		countdownButton.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Pass-through keys go on to normal handling. Every other key is consumed, which
				// keeps focus on the button while the overlay is up, and only a back-key press
				// dismisses it.
				if (UIUtils.isPassThroughKey(keyCode)) {
					return false;
				}

				if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
					dismissCountdown();
				}

				return true;
			}
		});
		countdownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing the button hides the overlay and moves the label row to the pending
				// menu.
				fullLayout.setVisibility(View.GONE);

				if (pendingMenu != null) {
					labelsView.setFocusItem(pendingMenu);
					pendingMenu = null;
				}
			}
		});
	}

	private void initViews() {
		setContentView(R.layout.activity_limited_shopping);

		frameLayout = (LinearLayout) findViewById(R.id.limited_shopping_frame);
		labelsView = (LimitedShoppingLabelsView) findViewById(R.id.limited_shopping_label);
		labelsView.setOnEventListener(new LimitedShoppingLabelsView.OnEventListener() {

			@Override
			public void onItemSelected(int pos, int key) {
				contentView.setCurrentItem(pos);
				contentView.setItemState(pos, key);
			}

			@Override
			public void onFocusMove(int pos, int direction) {
				// Moving down from the labels hands focus to the current page only when it is a
				// LimitedShoppingRecyclerView, then slides the frame up by d_197dp over 300 ms.
				// The FOCUS_UP handler on the content view slides it back to 0.
				if (View.FOCUS_DOWN == direction) {
					View v = contentView.getCurrentFocusView();
					if (v == null || !(v instanceof LimitedShoppingRecyclerView))
						return;

					((LimitedShoppingRecyclerView) v).requestFocus();

					int offset = getResources().getDimensionPixelOffset(R.dimen.d_197dp);
					frameLayout.animate().translationY(-offset).setDuration(300).start();
				}
			}
		});
		labelsView.setOnItemStateListener(new LimitedShoppingLabelsView.OnItemStateListener() {

			@Override
			public void onItemState(int pos, int key) {
				contentView.setItemState(pos, key);
			}
		});
		labelsView.setOnCountdownListener(new LimitedShoppingLabelsView.OnCountdownListener() {

			@Override
			public void onCountdown(int countdown, int value, GetMenuData.Menu data) {
				if (3 == countdown) {// 倒数开始
					// The view focused before the overlay is kept here for dismissCountdown to
					// restore.
					lastFocusView = getWindow().getDecorView().findFocus();
					pendingMenu = data;
					countdownTitle.setText(data.getMenuTitle());
					fullLayout.setVisibility(View.VISIBLE);
					countdownButton.requestFocus();
				} else if (5 == countdown) {// 倒数结束
					dismissCountdown();
				} else {
					progressBar.setProgress(value);// value范围0 - 10
				}
			}
		});

		contentView = (LimitedShoppingContainerView) findViewById(R.id.limited_shopping_content);
		contentView.setOnEventListener(new LimitedShoppingLabelsView.OnEventListener() {

			@Override
			public void onItemSelected(int pos, int key) {
				labelsView.setItemSelect(pos);
			}

			@Override
			public void onFocusMove(int pos, int direction) {
				if (View.FOCUS_UP == direction) {
					labelsView.setFocusItem(pos);

					frameLayout.animate().translationY(0).setDuration(300).start();
				}
			}
		});

		initCountdownViews();
	}

	private void loadBackground() {
		ImageReq.load(this, menu.getBackgroundUrl(), new ForceCachedImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onResponse(ForceCachedImageLoader.ImageContainer response, boolean isImmediate) {
				BitmapDrawable bd = response.getBitmapDrawable();
				if (bd != null) {
					// With a decoded image, the frame takes it as its background and the window
					// background is cleared. On error nothing changes and the window background
					// stays.
					frameLayout.setBackgroundDrawable(bd);

					getWindow().setBackgroundDrawable(null);
				}
			}
		});
	}

	private void showMenus(List<GetMenuData.Menu> data) {
		// An empty list shows a toast and closes the screen, since there is nothing to display.
		if (data.isEmpty()) {
			Toast.makeText(this, "没用可显示数据", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		this.contentView.setMenus(data);
		this.labelsView.updateView2(data);
	}

	/**
	 * Network and protocol failures are ignored, leaving the screen empty over its background.
	 */
	@Override
	public void onHttpFailed(IProtocol cmd) {
	}

	@Override
	public void onProtocolFailed(IProtocol cmd) {
	}

	@Override
	public void onProtocolSucceed(IProtocol cmd) {
		if (cmd instanceof GetMenu) {
			showMenus(((GetMenuData) cmd.getModel()).getMenuList());
		}
	}

	@Override
	protected String getPageName2() {
		return "LimitedShoppingActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menu = new GetMenuData.Menu();
		menu.setMenuId(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID"));
		menu.setParentMenuId(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID"));
		menu.setMenuTitle(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.TITLE"));
		menu.setBackgroundUrl(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.BACKGROUND"));

		initViews();

		loadBackground();

		// Created before either data path, because requestMenu needs it and onDestroy releases it;
		// no path in onCreate returns before this line.
		handler = new AppBaseHandler(this);
		// Cached child menus are used when present; a null cache or an empty child list falls
		// through to requestMenu.
		GetMenuData data = HomeDataKeeper.getInstance(getApplicationContext()).getMenuData();
		if (data != null) {
			List<GetMenuData.Menu> items = data.getChildMenus(menu.getMenuId());
			if (!items.isEmpty()) {
				showMenus(items);
				return;
			}
		}

		requestMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		handler.release();
		labelsView.release();
	}
}
