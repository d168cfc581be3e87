package com.zalveno.qdguanghan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.appbase.Task;
import com.zalveno.appbase.TaskCallback;
import com.zalveno.appbase.TaskExecutor;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.protocol.api.model.ContentData;
import com.zalveno.appbase.protocol.api.model.MenuInfo;
import com.zalveno.appbase.protocol.api.model.MenuTree;
import com.zalveno.appbase.protocol.api.request.ContentRequest;
import com.zalveno.appbase.protocol.api.request.MenuRequest;
import com.zalveno.appbase.util.NetworkUtil;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.AppSettings;
import com.zalveno.qdguanghan.common.ServiceLocator;
import com.zalveno.tvui.widget.FocusGridView;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.utils.OfflineHelper;
import com.zalveno.utils.TongJi;

import java.util.List;

import net.wellenia.part.CustomExpandableListView;
import net.wellenia.util.DateTimeHelper;
import net.wellenia.util.KeyHandler;

import org.json.JSONObject;

/**
 * Catalog screen: a menu list on the left and a content grid on the right, both built only after
 * the menu tree request finishes.
 */
@SuppressLint("NewApi")
public class CatalogActivity extends BaseActivity implements AbsListView.OnScrollListener,
		TaskCallback {
	Context context;
	private String menuId;
	private TaskExecutor helper;
	private MenuTree catalogData;
	CustomExpandableListView leftList;
	private CatalogMenuAdapter leftAdapter;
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
	int lastLeftIndex = -1;
	int lastRightIndex = -1;

	List leftItems = null;
	List[] childLists = null ;
	int columns = 5;
	Resources resources = null;
	TextView noDataView = null;
	/**
	 * A menu whose content still needs loading starts the request and shows the spinner;
	 * onTaskFinished later hides it and decides on the empty view. A null menu leaves both views
	 * unchanged.
	 */
	private void updateEmptyState(MenuInfo menu){
		if(menu!=null){
			noDataView.setVisibility(View.GONE);
			if(menu.getContentRequest(this,AppSettings.getInstance()).needsLoad()){
				menu.getContentRequest(this,AppSettings.getInstance()).load(helper);
				progressLayout.setVisibility(View.VISIBLE);
			}
			else{
				if(menu.getContentRequest(this, AppSettings.getInstance()).getCount()==0)
				{
					noDataView.setVisibility(View.VISIBLE);
				}
			}
		
		}
	}
	// stores the menu as seen and hides its notify icon after a delay
	private void scheduleNotifyIcon(final MenuInfo menu,View parent){
		if(parent!=null){
			View v = parent.findViewById(R.id.notifyIcon);
			// The icon is only hidden when visible, so menus without new content are neither saved
			// nor scheduled.
			if(v!=null&&v instanceof ImageView){
				if(v.getVisibility()==View.VISIBLE)
				{
					if(menu!=null){
						// Saving the current version marks it as seen, so checkNotifyIcon will not
						// show the icon again until the version grows.
						Wellenia.getInstance().getDatabase().getTable("Menu").save(menu,"menuid=?",new String[]{String.valueOf(menu.getMenuId())});
					}
					final ImageView vv=(ImageView) v;
					parent.postDelayed(new HideNotifyIconTask(this, vv), 5000);
				}	
			}
			
		}
	}

	// shows the icon when the menu is newer than the stored one
	private void checkNotifyIcon(MenuInfo menu,ImageView v){
		// Hidden by default; a menu seen for the first time is stored without an icon, and only a
		// later, higher version shows it.
		v.setVisibility(View.GONE);
		if(menu!=null){
			Table db = Wellenia.getInstance().getDatabase().getTable("Menu");
			List all=db.query("menuid=?",new String[]{String.valueOf(menu.getMenuId())});
			if(all.size()>0){
				if(((MenuInfo)all.get(0)).getVersion()<menu.getVersion())
				{
					v.setVisibility(View.VISIBLE);
				}
				
			}else{
				db.save(menu,"menuid=?",new String[]{String.valueOf(menu.getMenuId())});
			}
		}
	}

	private void loadMenu(String s) {
		new MenuRequest(getBaseContext(), AppSettings.getInstance()).setParentId(s).execute(helper);
	}

	private void loadRootMenu() {
		loadMenu("0");
	}

	private void initViews() {
		// Order matters: leftItems must be loaded before adjustLeftPanel sets columns, and the
		// grid is built with those columns before loadFirstData uses its adapter.
		loadCatalogData();

		initTitleBar();

		adjustLeftPanel();

		initLeftList();

		initRightGrid();
		
		loadFirstData();
	}
	private void initWeather() {
		if (AppSettings.getInstance().getLayoutStyle() == 1) {
			dateTime_layout = (LinearLayout) findViewById(R.id.date_time_layout);
			weather_city = (TextView) findViewById(R.id.weather_city);
			weather_icon = (ImageView) findViewById(R.id.weather_icon);
			weather_text = (TextView) findViewById(R.id.weather_text);
			time = (TextView) findViewById(R.id.time);
			date = (TextView) findViewById(R.id.date);
			day_of_week = (TextView) findViewById(R.id.day_of_week);
			DateTimeHelper.bind(date, time, day_of_week);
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

		rightGrid.setNextFocusLeftId(leftList.getId());
		rightGrid.setOnKeyListener(new GridKeyListener(this));

		rightAdapter = new CatalogGridAdapter(this);

		rightGrid.setAdapter(rightAdapter);
		rightGrid.setOnScrollListener(new GridScrollListener(this));
		rightGrid.setOnChildViewSelectedListener(new GridChildSelectedListener(this));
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
		if (leftItems.size() == 0) {
			LinearLayout left = (LinearLayout) findViewById(R.id.catalog_left);
			left.setVisibility(View.INVISIBLE);
			left.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			// With no left menu the panel collapses to zero size and the grid takes five columns
			// instead of four.
			columns = 5;
		} else {
			columns = 4;
		}
	}
	private void loadCatalogData() {
		catalogData = (MenuTree) ServiceLocator.getInstance()
				.get(MenuTree.class.getName());
		leftItems = catalogData.getChildren(parentId);
		leftAdapter.notifyDataSetChanged();
	}
	private void initTitleBar() {
		TextView textView = (TextView) findViewById(R.id.catalog_title_name);

		if (catalogData != null) {
			String titleMenuId = getIntent().getStringExtra("parentid");
			MenuInfo m = catalogData.findMenu(titleMenuId);
			if (m == null) {
				textView.setText("");
			} else {
				textView.setText(m.getName());// menu name
				TongJi.onEvent(getBaseContext(),"openCatalog",m.getName(),String.valueOf(m.getMenuId()));
			}

		}
		FocusLinearLayout layout = (FocusLinearLayout) findViewById(R.id.catalog_top_bar);
		if (AppSettings.getInstance().isSearchEnabled()) {
			search_icon = (ImageView) findViewById(R.id.activity_main_search_img);
			search_icon.setVisibility(View.VISIBLE);
			search_icon.setOnClickListener(new SearchClickListener(this));

		} else {
			layout.setFocusable(false);
			((TextView) findViewById(R.id.open_app_tip))
					.setVisibility(View.VISIBLE);
		}
	}
	private void loadFirstData() {

		MenuInfo m = null;
		// Without child menus the grid shows the menu given in the intent itself.
		if (leftItems.size() > 0) {
			
			m = (MenuInfo) leftItems.get(0);
			
		} else {
			m = catalogData.findMenu(menuId);
		}
			rightAdapter.setMenu(m);
			updateEmptyState(m);
			Log.i("tmp", "firstLoadData");
			scheduleNotifyIcon(m,leftList.getChildAt(0));
	}

	@Override
	protected String getPageName() {
		return "CatalogActivity";
	}

	@Override
	public void onTaskFinished(Task task) {
		if (task instanceof ContentRequest) {
			rightAdapter.notifyDataSetChanged();
			
			
			ContentRequest t = (ContentRequest) task;
			ContentData content = t.getContentData();
			noDataView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			if(content!=null&&content.getContentList().size()==0){
				noDataView.setVisibility(View.VISIBLE);
			}
			// Focus jumps to the grid only when there is no left menu to hold it and all content
			// fits in one page.
			if(leftItems.size()==0&&content!=null&&content.getContentList().size()<=t.getPageSize()){
				rightGrid.focusFirstChild();
			}

		} else if (task instanceof MenuRequest) {

			MenuTree catalog = ((MenuRequest) task).getMenuTree();
			// The fetched tree is published before initViews, because loadCatalogData reads it
			// back from the ServiceLocator.
			ServiceLocator.getInstance().put(
					MenuTree.class.getName(), catalog);

			initViews();
		}
	}

	@Override
	public void onTaskFailed(Task task) {
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void onTaskError(Task task) {
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		resources = getResources();
		// A saved state takes priority over the intent extras, so a recreated screen keeps the
		// same menu and parent.
		if (savedInstanceState != null) {
			menuId = savedInstanceState.getString("MENUID");
			parentId = savedInstanceState.getString("PARENTID");
		} else {
			menuId = getIntent().getStringExtra("menuId");
			parentId = getIntent().getStringExtra("parentid");
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Requested before setContentView, since window features cannot change once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (AppSettings.getInstance().getLayoutStyle() == 1) {

			setContentView(R.layout.catalog_layout1);
		} else {
			setContentView(R.layout.catalog_layout);
		}
		progressLayout = (LinearLayout)findViewById(R.id.progress_LinLay);
		noDataView = (TextView)findViewById(R.id.nodata);
		leftAdapter = new CatalogMenuAdapter(this);
		helper = new TaskExecutor(this);

		initWeather();

		// Views are built in onTaskFinished once the root menu arrives; until then the lists and
		// the grid adapter are not set up.
		loadRootMenu();
		Wellenia.getInstance().addActivity(this);

		if (!NetworkUtil.isNetworkAvailable(this)) {
			OfflineHelper.showOfflineHintDialog(this);
		}
	}

	@Override
	protected void onDestroy() {
		rightAdapter.setDestroyed(true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = true;
		boolean notKeyUp = event.getAction() != KeyEvent.ACTION_UP;
				KeyHandler.getInstance().handleKey(keyCode, event, -1);
		// Back closes the screen on key down; every other key goes to the default handling.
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
		// visible row is the final child of the last group.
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
			if(!(lastView instanceof RelativeLayout)){
			MenuViewHolder holder = (MenuViewHolder) lastView.getTag();
			String rstString = holder.nameView.getText()
					.toString();
			if (rstString.equals(((JSONObject) childLists[leftItems.size()-1]
					.get(childLists[leftItems.size()-1].size() - 1))
					.optString(""))) {
				
				// The down arrow stays visible while the last row's bottom is within one and a
				// half row heights of the list's bottom edge.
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

	public void setViewVisible(boolean isFocuse, ImageView image) {
		if (isFocuse) {
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
	}
}
