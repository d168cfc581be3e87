/*
 * Shows one menu's child menus as paged grids under a label bar, or, for a menu with no children,
 * a single grid of the menu itself. The menu id, parent id and title come from the intent or the
 * saved state, and initMenu rebuilds the whole screen from them on create, on a new intent and on
 * restore. Menu data is read from HomeDataKeeper first. If it is missing or lacks the menu,
 * GetMenu is requested, and onProtocolSucceed caches the reply, retries once by id and builds the
 * pages. The label bar follows the page container, and each GridPage reports edge scrolls and item
 * counts back here.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.page.GridPage;
import com.zalveno.qdguanghan.ui.LabelContainer;
import com.zalveno.qdguanghan.ui.LimitedShoppingLabelsView;
import com.zalveno.qdguanghan.ui.PagesContainer;
import com.zalveno.qdguanghan.ui.TextViewVertical;

import java.util.List;

public class CategoryActivity extends ActivityBase implements IAppBaseCallback, GridPage.OnChangeInfoListener {
	/**
	 * Keys shared by the intent extras and the saved-state bundle, so either source fills the same
	 * three menu fields.
	 */
	private static final String MENU_ID = "com.zalveno.qdguanghan.activity.MENU.ID";
	private static final String MENU_PARENTID = "com.zalveno.qdguanghan.activity.MENU.PARENTID";
	private static final String MENU_TITLE = "com.zalveno.qdguanghan.activity.MENU.TITLE";

	private LabelContainer pageIndicator;
	private PagesContainer pageContainer;
	private TextView titleText;
	private TextView productCountText;
	private TextViewVertical leftText;
	private TextViewVertical rightText;
	private View mainLayout;
	private View headerLayout;
	private View leftArrow;
	private View rightArrow;
	private View leftPrompt;
	private View rightPrompt;

	@Override
	protected boolean isExitOnHomeEnabled() {
		return true;
	}

	private GetMenuData menuData;
	private GetMenuData.Menu currentMenu;
	private AppBaseHandler handler;
	/**
	 * Set when a full reply lacked the current menu and it was fetched by id; it allows one such
	 * retry per initMenu.
	 */
	private boolean menuIdRetried;

	@Override
	protected String getPageName2() {
		return "CategoryActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMenu(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.release();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that initMenu, passed no state, reads the new extras.
		setIntent(intent);
		initMenu(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		initMenu(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the three fields that initMenu reads back on restore.
		outState.putString(MENU_ID, currentMenu.getMenuId());
		outState.putString(MENU_PARENTID, currentMenu.getParentMenuId());
		outState.putString(MENU_TITLE, currentMenu.getMenuTitle());
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		outState.putString(MENU_ID, currentMenu.getMenuId());
		outState.putString(MENU_PARENTID, currentMenu.getParentMenuId());
		outState.putString(MENU_TITLE, currentMenu.getMenuTitle());
	}

	private void requestMenu(String id) {
		new GetMenu(getBaseContext(), Config.getInstance()).setMenuId(id).execute(handler);
	}

	/**
	 * Any exception from the keeper counts as no cached data, which makes initMenu request from
	 * the root id "0".
	 */
	private GetMenuData loadCachedMenu() {
		GetMenuData data = null;
		try {
			data = HomeDataKeeper.getInstance(getApplicationContext()).getMenuData();
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	private void initViews() {
		mainLayout = findViewById(R.id.category_layout_main);
		headerLayout = findViewById(R.id.category_layout_head);
		leftPrompt = findViewById(R.id.category_left_prompt);
		leftArrow = findViewById(R.id.category_left_arrow);
		rightPrompt = findViewById(R.id.category_right_prompt);
		rightArrow = findViewById(R.id.category_right_arrow);
		leftText = (TextViewVertical) findViewById(R.id.category_left_text);
		rightText = (TextViewVertical) findViewById(R.id.category_right_text);
		titleText = (TextView) findViewById(R.id.category_title);
		productCountText = (TextView) findViewById(R.id.category_product_count);
		pageIndicator = (LabelContainer) findViewById(R.id.category_page_indicator);
		pageIndicator.setOnHoldFocusListener(new LabelContainer.OnHoldFocusListener() {
			@Override
			public void onHoldFocusChanged(boolean holdFocus) {
				// When the label bar takes focus, an all-zero Rect clears the edge prompts and the
				// layout slides back to 0. When it lets go, the layout moves up by d_71dp over 300
				// ms.
				if (holdFocus) {
					onEdgeScroll(new Rect(0, 0, 0, 0));
					mainLayout.animate().translationY(0).setDuration(300).start();
				} else {
					int offsetY = getResources().getDimensionPixelOffset(R.dimen.d_71dp);
					mainLayout.animate().translationY(-offsetY).setDuration(300).start();
				}
			}
		});
		pageContainer = (PagesContainer) findViewById(R.id.category_page_container);
		pageContainer.setOnEventListener(new LimitedShoppingLabelsView.OnEventListener() {
			@Override
			public void onFocusMove(int position, int keyCode) {
				// 4: back key
				if (headerLayout.getVisibility() == View.VISIBLE
						&& (33 == keyCode || 4 == keyCode)) {
					// With the header shown, key code 4 or 33 hands focus to the label for that
					// page; with the header hidden, key code 4 closes the screen.
					pageIndicator.focusLabel(position);
				} else if (4 == keyCode) {
					finish();
				}
			}

			@Override
			public void onItemSelected(int curr, int prev) {
				pageIndicator.selectLabel(curr);
			}
		});
		pageIndicator.setPager(pageContainer);
	}

	/**
	 * Sets the layout and finds the views again on each call, so views from a previous menu are
	 * replaced rather than reused. With no cache the root id "0" is requested; with a cache, the
	 * current id is requested only when the cache lacks that menu.
	 */
	private void initMenu(Bundle savedInstanceState) {
		setContentView(R.layout.activity_category);
		initViews();
		currentMenu = new GetMenuData.Menu();
		if (null != savedInstanceState) {
			currentMenu.setMenuId(savedInstanceState.getString(MENU_ID));
			currentMenu.setParentMenuId(savedInstanceState.getString(MENU_PARENTID));
			currentMenu.setMenuTitle(savedInstanceState.getString(MENU_TITLE));
		} else {
			currentMenu.setMenuId(getIntent().getStringExtra(MENU_ID));
			currentMenu.setParentMenuId(getIntent().getStringExtra(MENU_PARENTID));
			currentMenu.setMenuTitle(getIntent().getStringExtra(MENU_TITLE));
		}
		// A new handler for each call, and menuIdRetried is reset so each menu gets its own single
		// retry.
		handler = new AppBaseHandler(this);
		menuIdRetried = false;
		GetMenuData cachedData = loadCachedMenu();
		menuData = cachedData;
		String requestId = "0";
		if (cachedData != null) {
			requestId = currentMenu.getMenuId();
			GetMenuData.Menu menuFound = menuData.getMenuById(currentMenu.getMenuId());
			if (menuFound != null) {
				showMenuPages();
				return;
			}
		}
		requestMenu(requestId);
	}

	/**
	 * Builds one GridPage per child menu. With no children, the menu itself becomes the only page,
	 * the header is hidden and the count moves to the second count view. After 100 ms the first
	 * label, or else the first page, takes focus.
	 */
	private void showMenuPages() {
		pageIndicator.reset();
		pageContainer.removeAllViews();
		titleText.setText(currentMenu.getMenuTitle());

		List<GetMenuData.Menu> subMenus = menuData.getChildMenus(currentMenu.getMenuId());
		boolean isLastMenu = subMenus.size() == 0;
		if (isLastMenu) {
			subMenus.add(currentMenu);
			headerLayout.setVisibility(View.GONE);
			// From here on, item counts go to category_product_count1, the view used for a menu
			// with no children.
			productCountText = (TextView)findViewById(R.id.category_product_count1);
			productCountText.setVisibility(View.VISIBLE);
		}
		int numPages = subMenus.size();
		for (int i = 0; i < numPages; i++) {
			GridPage page = new GridPage(CategoryActivity.this, i, subMenus.get(i), isLastMenu);
			page.setOnChangeInfoListener(this);
			pageIndicator.addPage(page);
			pageContainer.addPage(i, page);
		}
		pageContainer.refreshPages();
		pageContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (headerLayout.getVisibility() == View.VISIBLE) {
					pageIndicator.focusLabel(0);
				} else {
					pageContainer.setCurrentItem(0);
					pageContainer.getCurrentChild().requestFocus();
				}
			}
		}, 100);
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		if (protocol instanceof GetMenu) {
			menuData = ((GetMenu) protocol).getModel();
			List<GetMenuData.Menu> menus = menuData.getChildMenus("0");
			// Only a non-empty root list is cached. If the current id is still missing, it is
			// fetched on its own once; a further miss shows the pages as they are.
			if (menus.size() > 0) {
				DataManager.getInstance().put(GetMenuData.class.getName(), menuData);
				GetMenuData.Menu menuFound = menuData.getMenuById(currentMenu.getMenuId());
				if (menuFound == null && !menuIdRetried) {
					menuIdRetried = true;
					requestMenu(currentMenu.getMenuId());
					return;
				}
			} else {
				// Without root children the reply is not cached; the current menu is added to its
				// list before the pages are built.
				menuData.getMenuList().add(currentMenu);
			}
			showMenuPages();
		}
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {}

	@Override
	public void onProtocolFailed(IProtocol protocol) {}

	@Override
	public void onEdgeScroll(Rect direction) {
		// Both prompts are cleared on every call, so at most one shows, and none while the label
		// bar holds focus. A value of 1 in left or right marks the side. A prompt shows only when
		// a page exists on that side: on page index 2, a left edge names the title of page 1.
		leftPrompt.setVisibility(View.GONE);
		rightPrompt.setVisibility(View.GONE);
		if (pageIndicator.isHoldingFocus())
			return;
		int currentPage = pageContainer.getCurrentItem();
		if (1 == direction.left && pageContainer.getCurrentItem() > 0) {
			if (View.GONE != leftPrompt.getVisibility())
				return;
			GridPage prevPage = pageContainer.getPage(currentPage - 1);
			if (null == prevPage)
				return;
			leftPrompt.setVisibility(View.VISIBLE);
			leftArrow.startAnimation(AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.blink));
			leftText.setText(getString(R.string.press_left_key_to) + prevPage.getTitle());
		} else if (1 == direction.right
				&& menuData.getMenuList().size() - 1 > pageContainer.getCurrentItem()) {
			if (View.GONE != rightPrompt.getVisibility())
				return;
			GridPage nextPage = pageContainer.getPage(currentPage + 1);
			if (null == nextPage)
				return;
			rightPrompt.setVisibility(View.VISIBLE);
			rightArrow.startAnimation(AnimationUtils.loadAnimation(CategoryActivity.this, R.anim.blink));
			rightText.setText(getString(R.string.press_right_key_to) + nextPage.getTitle());
		}
	}

	@Override
	public void onInfoChanged(GridPage page, int curPos, int totalCount) {
		// Only the visible page updates the counter, written as position/total, for example
		// "3/24".
		boolean isCurrPage = page.equals(pageContainer.getCurrentChild());
		if (isCurrPage) {
			StringBuffer info = new StringBuffer().append(curPos).append("/").append(totalCount);
			productCountText.setText(info);
		}
	}
}
