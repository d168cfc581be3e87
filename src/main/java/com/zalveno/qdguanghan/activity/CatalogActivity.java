/*
 * Shows a catalog screen for TV: menus on the left and their content in a grid on the right.
 * onCreate requests a menu tree through GetMenu, and onProtocolSucceed publishes it to DataManager
 * and builds every view from it. The left list holds the child menus of parentId. Selecting one
 * gives its menu to the grid adapter, which reads that menu's GetContentList protocol. The
 * protocol's first request and later pages go through the shared AppBaseHandler, and their replies
 * return to onProtocolSucceed, which hides the spinner and sets the empty view. A notify icon
 * marks menus whose version is higher than the copy stored in a local "Menu" table.
 */
package com.zalveno.qdguanghan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.AppSettings;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.tvui.widget.FocusGridView;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.utils.GlideUtils;
import com.zalveno.utils.OfflineHelper;
import com.zalveno.utils.TongJi;

import java.util.List;

import net.wellenia.part.CustomExpandableListView;
import net.wellenia.tools.DateAndTimeTools;

@SuppressLint("NewApi")
public class CatalogActivity extends ActivityBase implements AbsListView.OnScrollListener,
		IAppBaseCallback {
	Context context;
	private String menuId;
	private AppBaseHandler helper;
	private GetMenuData catalogData;
	CustomExpandableListView leftList;
	private CatalogMenuAdapter leftAdapter;
	/**
	 * Unlike lastLeftIndex and lastRightIndex, this field is never read or written.
	 */
	int selectedIndex;
	private ImageView arrow_up;
	private ImageView arrow_down;
	FocusGridView rightGrid;
	CatalogGridAdapter rightAdapter;
	private LinearLayout progressLayout;
	public TextView weather_city;
	public ImageView weather_icon;
	public TextView weather_text;
	public LinearLayout dateTime_layout;
	public TextView date;
	public TextView time;
	public TextView day_of_week;
	private ImageView search_icon;
	private String parentId;
	/**
	 * -1 means no left row has been handled yet, so the first selection of row 0 still loads it.
	 */
	int lastLeftIndex = -1;
	/**
	 * -1 means no grid item is selected; GridKeyListener ignores OK while it is negative.
	 */
	int lastRightIndex = -1;

	List leftItems = null;
	/**
	 * Set by adjustLeftPanel before initRightGrid reads it: 5 columns when there is no left panel,
	 * 4 when there is.
	 */
	int columns = 5;
	Resources resources = null;
	TextView noDataView = null;
	/**
	 * A menu whose content still needs loading starts the request and shows the spinner;
	 * onProtocolSucceed later hides it and decides on the empty view. A null menu leaves both views
	 * unchanged.
	 */
	private void updateEmptyState(GetMenuData.Menu menu){
		if(menu!=null){
			noDataView.setVisibility(View.GONE);
			// A negative total count is treated as not loaded yet. The first refresh starts the
			// request, and the spinner stays up until a success or failure callback hides it.
			if(menu.getContentListProtocol(this,Config.getInstance()).getTotalCount()<0){
				menu.getContentListProtocol(this,Config.getInstance()).refresh(helper);
				progressLayout.setVisibility(View.VISIBLE);
			}
			else{
				// Content that has already loaded shows the empty view at once if it holds no
				// items, with no new request.
				if(menu.getContentListProtocol(this, Config.getInstance()).getModel().getContentList().size()==0)
				{
					noDataView.setVisibility(View.VISIBLE);
				}
			}
		
		}
	}
	// stores the menu as seen and hides its notify icon after a delay
	private void scheduleNotifyIcon(final GetMenuData.Menu menu,View parent){
		// The parent can be null, for example leftList.getChildAt(0) before the list has laid out
		// rows; then nothing is stored or hidden.
		if(parent!=null){
			View v = parent.findViewById(R.id.notifyIcon);
			if(v!=null&&v instanceof ImageView){
				if(v.getVisibility()==View.VISIBLE)
				{
					if(menu!=null){
						// Storing the menu here saves its current version, so the next
						// checkNotifyIcon for it finds no newer version and keeps the icon hidden.
						Wellenia.getInstance().getDlbDb().getTable("Menu").upsert(menu,"menuid=?",new String[]{String.valueOf(menu.getMenuId())});
					}
					final ImageView vv=(ImageView) v;
					// The icon is hidden 5000 ms later on the row's own message queue.
					parent.postDelayed(new HideNotifyIconTask(this, vv), 5000);
				}	
			}
			
		}
	}

	// shows the icon when the menu is newer than the stored one
	private void checkNotifyIcon(GetMenuData.Menu menu,ImageView v){
		// Hidden first because recycled row views may still show the icon for an earlier menu.
		v.setVisibility(View.GONE);
		if(menu!=null){
			Table db = Wellenia.getInstance().getDlbDb().getTable("Menu");
			List all=db.select("menuid=?",new String[]{String.valueOf(menu.getMenuId())});
			// Example: stored version 3 and menu version 4 show the icon; equal versions leave it
			// hidden.
			if(all.size()>0){
				if(((GetMenuData.Menu)all.get(0)).getVersion()<menu.getVersion())
				{
					v.setVisibility(View.VISIBLE);
				}
				
			}else{
				// A menu seen for the first time is stored without showing the icon, so only later
				// version increases are flagged.
				db.upsert(menu,"menuid=?",new String[]{String.valueOf(menu.getMenuId())});
			}
		}
	}

	private void loadMenu(String menuId) {
		new GetMenu(getBaseContext(), Config.getInstance()).setMenuId(menuId).execute(helper);
	}

	private void loadRootMenu() {
		// Passes the menu id "0"; the reply arrives in onProtocolSucceed as a GetMenu task.
		loadMenu("0");
	}

	private void initViews() {
		// The order matters. leftItems must exist before adjustLeftPanel reads its size, and
		// columns must be set before initRightGrid uses it. leftList must be found before the grid
		// sets its left-focus target, and rightAdapter must exist before loadFirstData gives it a
		// menu.
		loadCatalogData();

		initTitleBar();

		adjustLeftPanel();

		initLeftList();

		initRightGrid();
		
		loadFirstData();
	}
	private void initWeather() {
		// The weather and date views are looked up only for layout style 1, which loads
		// catalog_layout1; under other styles these fields stay null.
		if (AppSettings.getInstance().getLayoutStyle() == 1) {
			dateTime_layout = (LinearLayout) findViewById(R.id.date_time_layout);
			weather_city = (TextView) findViewById(R.id.weather_city);
			weather_icon = (ImageView) findViewById(R.id.weather_icon);
			weather_text = (TextView) findViewById(R.id.weather_text);
			time = (TextView) findViewById(R.id.time);
			date = (TextView) findViewById(R.id.date);
			day_of_week = (TextView) findViewById(R.id.day_of_week);
			DateAndTimeTools.showTime(date, time, day_of_week);
		}
	}
	private void initRightGrid() {
		rightGrid = (FocusGridView) findViewById(R.id.rightGridView);
		rightGrid.setNumColumns(columns);
		rightGrid.setBackgroundColor(Color.TRANSPARENT);
		rightGrid.setHorizontalScrollBarEnabled(false);
		rightGrid.setFocusScale(1.05f, 1.05f);
		rightGrid.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
		rightGrid.setFocusMovingDuration(100);

		// Pressing left on the grid moves focus to the menu list.
		rightGrid.setNextFocusLeftId(leftList.getId());
		rightGrid.setOnKeyListener(new GridKeyListener(this));

		rightAdapter = new CatalogGridAdapter(this);

		rightGrid.setAdapter(rightAdapter);
		rightGrid.setOnScrollListener(new GridScrollListener(this));
		rightGrid.setOnItemSelectedListener(new GridChildSelectedListener(this));
	}
	private void initLeftList() {
		leftList = (CustomExpandableListView) findViewById(R.id.expandlist);
		arrow_up = (ImageView) findViewById(R.id.arrayUp);
		arrow_down = (ImageView) findViewById(R.id.arrayDown);

		leftList.requestFocus();
		leftList.setAdapter(leftAdapter);
		leftList.setGroupIndicator(null);
		leftList.setOnScrollListener(this);
		leftList.setCustomOnItemSelectListener(new MenuSelectListener(this));
	}
	private void adjustLeftPanel() {
		// With no child menus the left panel is hidden and shrunk to zero size, and the grid gets
		// 5 columns.
		if (leftItems.size() == 0) {
			LinearLayout left = (LinearLayout) findViewById(R.id.catalog_left);
			left.setVisibility(View.INVISIBLE);
			left.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			columns = 5;
		} else {
			columns = 4;
		}
	}
	private void loadCatalogData() {
		catalogData = (GetMenuData) DataManager.getInstance()
				.get(GetMenuData.class.getName());
		// leftItems holds the child menus of parentId taken from the tree that onProtocolSucceed
		// has just published.
		leftItems = catalogData.getChildMenus(parentId);
		leftAdapter.notifyDataSetChanged();
	}
	private void initTitleBar() {
		TextView textView = (TextView) findViewById(R.id.catalog_title_name);

		if (catalogData != null) {
			// The title menu is looked up by the "parentid" intent extra; an id with no matching
			// menu leaves the title empty.
			String titleMenuId = getIntent().getStringExtra("parentid");
			GetMenuData.Menu m = catalogData.getMenuById(titleMenuId);
			if (m == null) {
				textView.setText("");
			} else {
				textView.setText(m.getMenuTitle());// menu name
				// Records an "openCatalog" event with the menu title and id only when a title menu
				// was found.
				TongJi.onEvent(getBaseContext(),"openCatalog",m.getMenuTitle(),String.valueOf(m.getMenuId()));
			}

		}
		FocusLinearLayout layout = (FocusLinearLayout) findViewById(R.id.catalog_top_bar);
		if (AppSettings.getInstance().isSearchEnabled()) {
			search_icon = (ImageView) findViewById(R.id.activity_main_search_img);
			search_icon.setVisibility(View.VISIBLE);
			search_icon.setOnClickListener(new SearchClickListener(this));

		} else {
			// With search off, the top bar cannot take focus and a tip text is shown instead of
			// the search icon.
			layout.setFocusable(false);
			((TextView) findViewById(R.id.open_app_tip))
					.setVisibility(View.VISIBLE);
		}
	}
	private void loadFirstData() {

		GetMenuData.Menu m = null;
		// The grid starts with the first child menu, or with the menu named by menuId when there
		// are no child menus.
		if (leftItems.size() > 0) {
			
			m = (GetMenuData.Menu) leftItems.get(0);
			
		} else {
			m = catalogData.getMenuById(menuId);
		}
			rightAdapter.setMenu(m);
			updateEmptyState(m);
			Log.i("tmp", "firstLoadData");
			// Row 0 is passed as the row of the first menu, which may still be null if the list
			// has not laid out yet.
			scheduleNotifyIcon(m,leftList.getChildAt(0));
	}

	@Override
	protected String getPageName2() {
		return "CatalogActivity";
	}

	@Override
	public void onProtocolSucceed(IProtocol task) {
		if (task instanceof GetContentList) {
			// A content page has arrived, so the grid redraws from the protocol's model before the
			// empty and spinner views are updated.
			rightAdapter.notifyDataSetChanged();
			
			
			GetContentList t = (GetContentList) task;
			GetContentListData content = t.getModel();
			noDataView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			if(content!=null&&content.getContentList().size()==0){
				noDataView.setVisibility(View.VISIBLE);
			}
			// Focus moves to the grid only when there is no left panel and the loaded list fits in
			// one page, so later pages do not take focus.
			if(leftItems.size()==0&&content!=null&&content.getContentList().size()<=t.getPageSize()){
				rightGrid.requestFocus();
			}

		} else if (task instanceof GetMenu) {

			GetMenuData catalog = ((GetMenu) task).getModel();
			// The fetched tree is published before initViews, because loadCatalogData reads it
			// back from the DataManager.
			DataManager.getInstance().put(
					GetMenuData.class.getName(), catalog);

			initViews();
		}
	}

	@Override
	public void onProtocolFailed(IProtocol task) {
		// Both failure callbacks hide only the spinner and leave the grid and empty view as they
		// were.
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void onHttpFailed(IProtocol task) {
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		resources = getResources();
		// A restored screen reuses the ids that onSaveInstanceState wrote under "MENUID" and
		// "PARENTID"; a new one reads them from the intent.
		if (savedInstanceState != null) {
			menuId = savedInstanceState.getString("MENUID");
			parentId = savedInstanceState.getString("PARENTID");
		} else {
			menuId = getIntent().getStringExtra("menuId");
			parentId = getIntent().getStringExtra("parentid");
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (AppSettings.getInstance().getLayoutStyle() == 1) {

			setContentView(R.layout.catalog_layout1);
		} else {
			setContentView(R.layout.catalog_layout);
		}
		// These views and leftAdapter are prepared before loadRootMenu, because the protocol
		// callbacks and loadCatalogData use them.
		progressLayout = (LinearLayout)findViewById(R.id.progress_LinLay);
		noDataView = (TextView)findViewById(R.id.nodata);
		leftAdapter = new CatalogMenuAdapter(this);
		helper = new AppBaseHandler(this);

		initWeather();

		// Views are built in onProtocolSucceed once the root menu arrives; until then the lists and
		// the grid adapter are not set up.
		loadRootMenu();

		if (!NetUtils.isNetworkAvailable(this)) {
			OfflineHelper.showOfflineHintDialog(this);
		}
	}

	@Override
	protected void onDestroy() {
		// rightAdapter is null when the menu never arrived. Otherwise the flag stops the grid from
		// starting image loads after the screen is gone.
		if (rightAdapter != null) {
			rightAdapter.setDestroyed(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = true;
		// Back finishes the screen on any action except ACTION_UP and reports the key as handled.
		// All other keys go to the superclass.
		boolean notKeyUp = event.getAction() != KeyEvent.ACTION_UP;
		if (keyCode == KeyEvent.KEYCODE_BACK && notKeyUp) {
			finish();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		outstate.putString("MENUID", menuId);
		outstate.putString("PARENTID", parentId);
		super.onSaveInstanceState(outstate);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Arrow state depends on whether the first row sits at the top and whether the last
		// visible row is the last menu.
		int lastItem = firstVisibleItem + visibleItemCount;

		
		View firstView = leftList.getChildAt(0);
		View lastView = leftList.getChildAt(leftList.getChildCount() - 1);

		if (null != firstView) {
			if (firstView.getTop() == 0) {
				arrow_up.setVisibility(View.INVISIBLE);
			} else {
				arrow_up.setVisibility(View.VISIBLE);
			}
		}

		if (null != lastView) {
			// Only rows that are not RelativeLayouts are read through a MenuViewHolder tag and
			// compared with the last menu's title.
			if(!(lastView instanceof RelativeLayout)){
			MenuViewHolder holder = (MenuViewHolder) lastView.getTag();
			String rstString = holder.nameView.getText()
					.toString();
			if (rstString.equals(((GetMenuData.Menu) leftItems.get(leftItems.size()-1))
					.getMenuTitle())) {
				
				// Example: a 40 px last row is within reach when its bottom is at or below the
				// list bottom minus 60.
				if (lastView.getBottom() >= leftList.getBottom()
						- lastView.getHeight() * 3 / 2) {
					arrow_down.setVisibility(View.VISIBLE);
				} else {
					arrow_down.setVisibility(View.INVISIBLE);
				}
			} else {
				arrow_down.setVisibility(View.VISIBLE);
			}
			}
		} else {
			arrow_down.setVisibility(View.INVISIBLE);
		}

		// both arrows end up hidden regardless of the checks above
		arrow_up.setVisibility(View.INVISIBLE);
		arrow_down.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * true makes the image visible, false removes it from layout with GONE.
	 */
	public void setViewVisible(boolean isFocuse, ImageView image) {
		if (isFocuse) {
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
	}

	static class MenuViewHolder {
		TextView nameView;
	}

	/**
	 * The left list: one row per child menu of the parent, with its notify icon; no child rows.
	 */
	static class CatalogMenuAdapter extends BaseExpandableListAdapter {
		private final CatalogActivity activity;

		CatalogMenuAdapter(CatalogActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getGroupCount() {
			// The count is 0 until loadCatalogData fills leftItems, so the list can be bound
			// before the menu tree arrives.
			return activity.leftItems == null ? 0 : activity.leftItems.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every row is a group with no children, so the list is effectively flat.
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return activity.leftItems.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			MenuViewHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.catalog_menu_item, parent, false);
				holder = new MenuViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.catalog_menu_name);
				convertView.setTag(holder);
			} else {
				holder = (MenuViewHolder) convertView.getTag();
			}
			GetMenuData.Menu menu = (GetMenuData.Menu) getGroup(groupPosition);
			holder.nameView.setText(menu.getMenuTitle());
			// The icon is checked on every bind, so a row scrolled back into view re-reads the
			// stored version.
			activity.checkNotifyIcon(menu, (ImageView) convertView.findViewById(R.id.notifyIcon));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * The right grid: the contents of the menu set, as far as its pages have arrived.
	 */
	static class CatalogGridAdapter extends FocusGridView.FocusGridViewAdapter {
		private final CatalogActivity activity;
		private GetMenuData.Menu menu;
		private boolean destroyed = false;

		CatalogGridAdapter(CatalogActivity activity) {
			this.activity = activity;
		}

		void setMenu(GetMenuData.Menu menu) {
			this.menu = menu;
			notifyDataSetChanged();
		}

		// no image is loaded for a screen that is gone
		void setDestroyed(boolean destroyed) {
			this.destroyed = destroyed;
		}

		private List<GetContentListData.Content> getContents() {
			// Reads the selected menu's protocol model each time, so the list grows as pages are
			// added and notifyDataSetChanged redraws it.
			return menu.getContentListProtocol(activity, Config.getInstance()).getModel().getContentList();
		}

		@Override
		public int getCount() {
			// With no menu set the grid is empty, and getContents is never reached.
			return menu == null ? 0 : getContents().size();
		}

		@Override
		public GetContentListData.Content getItem(int position) {
			return getContents().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.catalog_grid_item, parent, false);
			}
			GetContentListData.Content content = getItem(position);
			((TextView) convertView.findViewById(R.id.catalog_grid_name)).setText(content.getContentName());
			// Once setDestroyed(true) is called, rows still get their names but no poster load
			// starts.
			if (!destroyed) {
				GlideUtils.loadImage(content.getPosterUrl(), (ImageView) convertView.findViewById(R.id.catalog_grid_poster),
						false, null);
			}
			return convertView;
		}
	}

	static class HideNotifyIconTask implements Runnable {
		private final ImageView icon;

		HideNotifyIconTask(CatalogActivity activity, ImageView icon) {
			this.icon = icon;
		}

		@Override
		public void run() {
			// Hides only the icon it was given. If the row was recycled for another menu
			// meanwhile, that menu's icon is hidden instead.
			icon.setVisibility(View.GONE);
		}
	}

	/**
	 * A menu selected on the left shows its contents on the right, loading them the first time.
	 */
	static class MenuSelectListener implements CustomExpandableListView.CustomOnItemSelectListener {
		private final CatalogActivity activity;

		MenuSelectListener(CatalogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected2(AdapterView<?> parent, View view, int position, long id) {
			// Selecting the same row again, or a position beyond leftItems, is ignored, so a
			// reselection does not start a new request.
			if (position != activity.lastLeftIndex && position < activity.leftItems.size()) {
				activity.lastLeftIndex = position;
				GetMenuData.Menu menu = (GetMenuData.Menu) activity.leftItems.get(position);
				// Clearing the grid selection stops OK from opening an item by an index that
				// belonged to the previous menu.
				activity.lastRightIndex = -1;
				activity.rightAdapter.setMenu(menu);
				activity.updateEmptyState(menu);
				activity.scheduleNotifyIcon(menu, view);
			}
		}

		@Override
		public void onNothingSelected2(AdapterView<?> parent) {
		}

		@Override
		public void onChildFocusGained(View view) {
		}

		@Override
		public void onChildFocusLost(View view) {
		}
	}

	static class GridChildSelectedListener implements AdapterView.OnItemSelectedListener {
		private final CatalogActivity activity;

		GridChildSelectedListener(CatalogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The selected position is kept so GridKeyListener can open it on OK.
			activity.lastRightIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			activity.lastRightIndex = -1;
		}
	}

	/**
	 * OK on the grid opens the selected content as the home screen's items open it.
	 */
	static class GridKeyListener implements View.OnKeyListener {
		private final CatalogActivity activity;

		GridKeyListener(CatalogActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of center or Enter with a selected item opens content; the event
			// is then consumed, and every other key passes on.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
					&& activity.lastRightIndex >= 0) {
				GetContentListData.Content content = activity.rightAdapter.getItem(activity.lastRightIndex);
				// PageItemFactory builds an item for the content and play() opens it.
				PageItemFactory.getInstance().createPageItem(content, activity).play();
				return true;
			}
			return false;
		}
	}

	/**
	 * Asks the next page of the menu's contents once the grid shows its last item and no page is
	 * on its way.
	 */
	static class GridScrollListener implements AbsListView.OnScrollListener {
		private final CatalogActivity activity;

		GridScrollListener(CatalogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			GetMenuData.Menu menu = activity.rightAdapter.menu;
			// Example: 20 items with 15 first and 5 visible gives 20 >= 20, so the next page is
			// asked. A visible spinner marks a page already on its way, which stops repeated
			// scroll events from sending duplicate requests.
			if (menu != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& activity.progressLayout.getVisibility() != View.VISIBLE) {
				GetContentList contents = menu.getContentListProtocol(activity, Config.getInstance());
				if (contents.hasNextPage()) {
					// The spinner is shown before the request is sent, so it guards the next
					// scroll event, and it is hidden again by the success or failure callback.
					activity.progressLayout.setVisibility(View.VISIBLE);
					contents.loadNextPage(activity.helper);
				}
			}
		}
	}

	static class SearchClickListener implements View.OnClickListener {
		private final CatalogActivity activity;

		SearchClickListener(CatalogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens SearchActivity from this screen.
			activity.startActivity(new Intent(activity, SearchActivity.class));
		}
	}
}
