/*
 * Shows the user's history and favourite records on a TV-style screen: a left menu (favourites,
 * history, clear), an optional submenu column of content types, and a grid of records. loadRecords
 * reads both record kinds once and groups each kind into a map keyed by type code, with "222"
 * holding all of that kind. initViews then attaches those maps as tags on the two menu entries.
 * Focus drives the page: an entry that gains focus is selected, and its tag decides whether
 * submenus are built (a Map) or the grid is filled (a List). Clicking a cell requests a play URL;
 * the protocol callbacks either play it or toast a failure, and the two clear buttons confirm
 * before removing a record kind.
 */
package com.zalveno.qdguanghan.activity;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.app.AppManager;
import com.zalveno.appbase.prj.bmtv.model.ContentBase.ContentType;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.AppSettings;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.RecordAdapter;
import com.zalveno.qdguanghan.adapter.SearchResultGVAdapter;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.tools.xmpp.PlayUrlParcer;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.tvui.widget.FocusGridView;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.utils.TongJi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wellenia.tools.OtherTools;

public class HistoryAndFavoriteActivity extends ActivityBase implements IAppBaseCallback {

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so formatTime
     * never reads slot 0.
     */
    private final String[] menuLabels = new String[] {
	    "",
	    "星期七",
	    "星期一",
	    "星期二",
	    "星期三",
	    "星期四",
	    "星期五",
	    "星期六"
    };
    private LinearLayout menuLayout = null;
    private LinearLayout submenuLayout = null;
    private TextView emptyHintView = null;
    /**
     * Package-private so the nested key listeners and GridItemBinder can reach it through their
     * activity reference.
     */
    FocusGridView contentGrid = null;
    FocusLinearLayout clearContentLayout = null;
    private TextView defaultMenuView = null;// 默认选中的菜单，当加载完数据后，默认打开的菜单页
    private TextView lastMenuView = null;// 最后一个menu的引用，用于设置焦点转移的id
    // 当有子菜单的时候(即非商场界面)，且在打开“全部”页时，此值为0,才显示
    int submenuVisibility = View.VISIBLE;
    private RecordAdapter contentAdapter = null;
    /**
     * Package names of installed apps, filled in loadRecords; addRecordToMenu checks it to file
     * APP records under "444".
     */
    private List appIds = new ArrayList();
    /**
     * Both record kinds together, history first and then favourites, as loadRecords reads them.
     */
    private List records = null;
    /**
     * Each kind's records keyed by type code, where "222" holds every record of that kind in read
     * order. Both maps stay null when no records were read, which leaves the menu tags null.
     */
    Map historyMap = null;
    Map favoriteMap = null;
    /**
     * Read once when the activity is constructed; it picks the layout and decides whether the
     * submenu column is ever made visible.
     */
    private boolean isShopLayout = (!AppSettings.getInstance().isSubmenuEnabled());// true为商场版本

    @Override
    protected String getPageName2() {
	return "HistoryAndFavoriteActivity";
    }

    /**
     * Created once and shared by every menu and submenu entry.
     */
    private View.OnFocusChangeListener menuFocusListener = new MenuFocusListener(this);
    private View.OnFocusChangeListener submenuFocusListener = new MenuLayoutFocusListener(this);

    /**
     * Shared by every grid cell; the clicked record comes from the cell's tag.
     */
    View.OnClickListener itemClickListener = new ItemClickListener(this);

    @Override
    public void onProtocolSucceed(IProtocol data) {
	if (data instanceof GetContentTVPlayUrl) {
	    GetContentTVPlayUrlData details = (GetContentTVPlayUrlData) data.getModel();
	    if (details == null) {
		Toast.makeText(getBaseContext(), "获取数据失败，无法播放", Toast.LENGTH_LONG)
			.show();
		return;
	    } else {
		// The request's content is expected to be the HFRecordContent that was clicked.
		HFRecordContent record = (HFRecordContent) ((GetContentTVPlayUrl) data).getContent();
		String url = details.getPlayInfo().getPlayUrl().toString();
		// When startFromPlayUrl returns false, the record's id, type code and name go to
		// OtherTools.playVideo together with the URL.
		boolean downloaded = PlayUrlParcer.startFromPlayUrl(getBaseContext(), url);
		if (!downloaded) {
		    OtherTools.playVideo(getBaseContext(), record.getContentId(),
			    String.valueOf(record.getContentType()), record.getContentName(), url);
		}
	    }
	}
    }

    @Override
    public void onProtocolFailed(IProtocol data) {
	// Any protocol failure reports the same message as a null model.
	Toast.makeText(getBaseContext(), "获取数据失败，无法播放", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onHttpFailed(IProtocol data) {
	Toast.makeText(getBaseContext(), "获取数据失败，无法播放", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Records must load first: initViews calls bindMenuListeners, which puts historyMap and
	// favoriteMap into the menu tags. Swapping these calls would leave both tags null.
	loadRecords();
	initViews();
    }

    /**
     * Returns the first selected TextView child, or null when none is selected or the group is
     * empty; selectMenuView keeps at most one selected per group.
     */
    private TextView findSelectedTextView(ViewGroup parent) {
	int count = parent.getChildCount();
	for (int i = 0; i < count; i++) {
	    View v = parent.getChildAt(i);
	    if (v instanceof TextView && ((TextView) v).isSelected()) {
		return (TextView) v;
	    }
	}
	return null;
    }

    /**
     * Formats a record time relative to now in the default time zone. Same-year times within two
     * days get a day word plus HH:mm, older same-year times get month, day and time, and other
     * years get the full date.
     */
    private String formatTime(final long time) {
	SimpleDateFormat sdf;
	String formatTime;
	int dayDiff;
	Calendar tmp = Calendar.getInstance();
	tmp.setTimeInMillis(time);

	int dyear = tmp.get(Calendar.YEAR);
	String prefix = "";

	Calendar now = Calendar.getInstance();
	now.setTimeInMillis(System.currentTimeMillis());
	if (now.get(Calendar.YEAR) == dyear) {
	    // Example: with now on day-of-year 120 and the record on day 119, the difference is 1,
	    // giving 昨天 plus HH:mm. A time later in the year than now gives a negative difference,
	    // which takes no prefix and shows only HH:mm.
	    dayDiff = now.get(Calendar.DAY_OF_YEAR) - tmp.get(Calendar.DAY_OF_YEAR);
	    if (dayDiff > 2) {
	        sdf = new SimpleDateFormat("MM月dd日 @ HH:mm");
	        formatTime = sdf.format(new Date(time));
	    } else {
	        if (dayDiff == 0) {
	            prefix = "今天 ";
	        } else if (dayDiff == 1) {
	            prefix = "昨天 ";
	        } else if (dayDiff == 2) {
	            prefix = "前天 ";
	        }
	        sdf = new SimpleDateFormat("HH:mm");
	        formatTime = (prefix + sdf.format(new Date(time)));
	    }
	} else {
	    sdf = new SimpleDateFormat("yyyy年MM月dd日 @ HH:mm");
	    formatTime = sdf.format(new Date(time));
	}

	// Only the two longer patterns contain @, and never at index 0, so @ is swapped for the
	// weekday label. A dayDiff of 5 thus yields month, day, weekday label and time.
	if (formatTime.indexOf("@") > 0) {
	    int weekDay = tmp.get(Calendar.DAY_OF_WEEK);
	    formatTime = formatTime.replace("@", menuLabels[weekDay]);
	}

	return formatTime;
    }

    /**
     * Maps a type code to its Chinese label. "222" and "444" are local group keys ("333" is
     * ContentType.APP, the online apps), and unknown codes return null.
     */
    private String getTypeLabel(String code) {
	if (String.valueOf(ContentType.MOVIE).equals(code)) {
	    return "电影";
	} else if (String.valueOf(ContentType.TV).equals(code)) {
	    return "电视剧";
	} else if (String.valueOf(ContentType.VIDEO).equals(code)
		|| String.valueOf(ContentType.NEWS).equals(code)
		|| String.valueOf(ContentType.SHOW).equals(code)) {
	    return "视频";
	} else if (String.valueOf(ContentType.SHOP).equals(code)) {
	    return "购物";
	} else if (String.valueOf(ContentType.APP).equals(code)) {
	    return "在线应用";
	} else if (String.valueOf(ContentType.URL).equals(code)) {
	    return "链接";
	} else if ("222".equals(code)) {
	    return "全部";
	} else if ("444".equals(code)) {
	    return "本地应用";
	}

	return null;
    }

    /**
     * Does nothing once the activity is finishing. Confirming dismisses the dialog and then runs
     * clearClickListener; cancelling only dismisses.
     */
    private void showClearDialog(int msgId, View.OnClickListener clearClickListener) {
	if (!isFinishing()) {
	    new CustomDialog.Builder(this)
		    .setTitle("清除记录")
		    .setMessage(getResources().getString(msgId))
		    .setNegativeButton(R.string.cancel, new ClearCancelListener(this))
		    .setPositiveButton(R.string.ok, new ClearConfirmListener(this, clearClickListener))
		    .create()
		    .show();
	}
    }

    /**
     * Clears the selected state of every TextView sibling before selecting the given view, so each
     * menu column has one selected entry for MenuLayoutFocusListener to return focus to.
     */
    private void selectMenuView(TextView selectedView) {
	ViewGroup parent = (ViewGroup) selectedView.getParent();
	if (parent != null) {
	    int count = parent.getChildCount();
	    for (int i = 0; i < count; i++) {
		View v = parent.getChildAt(i);
		if (v instanceof TextView) {
		    ((TextView) v).setSelected(false);
		}
	    }
	}
	selectedView.setSelected(true);
    }

    /**
     * Adds a submenu entry only for a non-empty list. The list becomes the entry's tag, so
     * choosing the entry fills the grid directly. The first entry added since populateMenus last
     * reset becomes defaultMenuView.
     */
    private void addMenuItem(String key, List records) {
	if ((records != null) && (!records.isEmpty())) {
	    lastMenuView = new TextView(getBaseContext());
	    lastMenuView.setText(getTypeLabel(key));
	    lastMenuView.setTag(records);
	    lastMenuView.setGravity(Gravity.CENTER);
	    lastMenuView.setTextSize(getResources().getInteger(R.integer.i_24));
	    lastMenuView.setOnFocusChangeListener(menuFocusListener);
	    lastMenuView.setBackgroundResource(R.drawable.search_result_menu_selector);
	    lastMenuView.setNextFocusLeftId(R.id.history_favorite_menu);
	    ColorStateList sl = getResources().getColorStateList(
		    R.drawable.search_menu_color_selector);
	    lastMenuView.setTextColor(sl);
	    lastMenuView.setFocusableInTouchMode(true);
	    lastMenuView.setFocusable(true);
	    lastMenuView.setClickable(true);
	    // Ids follow position: with n entries already present, the new one gets id n+1, up points
	    // at n and down at n+2. For example, the third entry gets id 3, up 2 and down 4.
	    lastMenuView.setId(submenuLayout.getChildCount() + 1);
	    lastMenuView.setNextFocusUpId(submenuLayout.getChildCount());// 让上键能跳出第一行
	    lastMenuView.setNextFocusDownId(submenuLayout.getChildCount() + 2);// 让下键能跳出最后一行
	    lastMenuView.setOnKeyListener(new SubmenuKeyListener(this));

	    if (defaultMenuView == null) {
		defaultMenuView = lastMenuView;
	    }

	    // Each entry is d_40dp tall and has the same size again as its bottom margin.
	    int h = getResources().getDimensionPixelSize(R.dimen.d_40dp);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.MATCH_PARENT, h);
	    params.bottomMargin = getResources().getDimensionPixelSize(
		    R.dimen.d_40dp);
	    this.submenuLayout.addView(lastMenuView, params);
	}
    }

    /**
     * Rebuilds the submenu column from one kind's map in a fixed order: all, movie, TV, video,
     * shop, local apps, online apps. Lists filed under other type codes, such as news, show or
     * URL, get no entry of their own but still appear under "222".
     */
    private void populateMenus(Map menuMap) {
	submenuLayout.removeAllViews();// 清空子菜单
	// Both references are reset so that addMenuItem's first-entry rule and the last entry's down
	// link apply to this map only.
	lastMenuView = null;
	defaultMenuView = null;
	if ((menuMap != null) && (!menuMap.isEmpty())) {
	    addMenuItem("222", (List) menuMap.get("222"));
	    String videoType = String.valueOf(ContentType.MOVIE);
	    addMenuItem(videoType, (List) menuMap.get(videoType));
	    videoType = String.valueOf(ContentType.TV);
	    addMenuItem(videoType, (List) menuMap.get(videoType));
	    videoType = String.valueOf(ContentType.VIDEO);
	    addMenuItem(videoType, (List) menuMap.get(videoType));
	    videoType = String.valueOf(ContentType.SHOP);
	    addMenuItem(videoType, (List) menuMap.get(videoType));
	    addMenuItem("444", (List) menuMap.get("444"));
	    videoType = String.valueOf(ContentType.APP);
	    addMenuItem(videoType, (List) menuMap.get(videoType));

	    if (lastMenuView != null) {
		// The last entry's down key leads to the submenu column itself instead of to the id one
		// past the end.
		lastMenuView.setNextFocusDownId(R.id.history_favorite_submenu);
	    }

	    if (defaultMenuView != null) {
		// Selecting and showing the first entry (normally "222") calls onMenuSelected again, this
		// time with a List tag, which fills the grid.
		defaultMenuView.setSelected(true);
		onMenuSelected(defaultMenuView);
	    }
	}
    }

    /**
     * Files a record under its type key, creating the list on first use. An APP record goes to
     * "444" (本地应用) if it has content id "-1" or its package is among the installed ones.
     */
    private void addRecordToMenu(Map map, HFRecordContent record) {
	String videoType = String
		.valueOf(record.getContentType());
	// 本地应用归入"444"分组，其余应用仍归在线应用
	if (String.valueOf(ContentType.APP).equals(videoType)) {
	    if (("-1".equals(record.getContentId()))
		    || (appIds.contains(record.getPackageName()))) {
		videoType = "444";
	    }
	}

	record.setLabel(getTypeLabel(videoType));// 将索引的内容替换为实际的中文

	// Example: loadRecords has already put a TV record in the kind's "222" list, and here it also
	// lands in the TV-code list, so each record sits in two lists of the map.
	List recordList = (List) map.get(videoType);
	if (recordList == null) {
	    recordList = new ArrayList();
	    map.put(videoType, recordList);
	}
	recordList.add(record);
    }

    private void showEmptyState(boolean isEmpty) {
	showEmptyHint(isEmpty, getResources().getString(R.string.nodata));
    }

    /**
     * When empty, msg replaces the submenu and grid. Otherwise the grid comes back, and the
     * submenu only outside the shop layout, where it stays hidden.
     */
    private void showEmptyHint(boolean isEmpty, String msg) {
	if (isEmpty) {
	    submenuLayout.setVisibility(View.GONE);
	    contentGrid.setVisibility(View.GONE);
	    emptyHintView.setVisibility(View.VISIBLE);
	    emptyHintView.setText(msg);
	} else {
	    if (!isShopLayout) {
		submenuLayout.setVisibility(View.VISIBLE);
	    }
	    contentGrid.setVisibility(View.VISIBLE);
	    emptyHintView.setVisibility(View.GONE);
	}
    }

    private boolean isAppOnlyRecord(HFRecordContent record) {
	ContentType videoType = record.getContentType();
	String contentId = record.getContentId();

	return (ContentType.APP.equals(videoType))
		&& ("-1".equals(record.getId()))
		&& (!appIds.contains(contentId));
    }

    private void initViews() {
	setContentView(isShopLayout ? R.layout.activity_history_and_favorite_shop
		: R.layout.activity_history_and_favorite);

	menuLayout = (LinearLayout) findViewById(R.id.history_favorite_menu);
	submenuLayout = (LinearLayout) findViewById(R.id.history_favorite_submenu);
	contentGrid = (FocusGridView) findViewById(R.id.history_favorite_content);
	emptyHintView = (TextView) findViewById(R.id.history_favorite_none_hint);
	clearContentLayout = (FocusLinearLayout) findViewById(R.id.history_favorite_clear_content);

	bindMenuListeners();
	initContentGrid();
	initClearButtons();
    }

    /**
     * The tag tells the page what to show. Null means the kind had no records at all. A Map is a
     * top-level kind, split into submenus or, in the shop layout, shown whole. A List is one
     * submenu's records.
     */
    private void onMenuSelected(TextView menuItemView) {
	Object menuContent = menuItemView.getTag();

	// 为空，则表示该菜单没有可显示的数据
	if (menuContent == null) {
	    showEmptyHint(true,
		    "我的收藏".equalsIgnoreCase(menuItemView.getText().toString())
		    ? "\u200b还没有收藏任何内容" : "\u200b还没有任何历史记录");
	    return;
	}
	// The event name follows the entry's text, so every non-favourite entry, submenu entries
	// included, counts as openHistory.
	if ("我的收藏".equalsIgnoreCase(menuItemView.getText().toString())) {
	    TongJi.onEvent(this, "openFavorite");
	} else {
	    TongJi.onEvent(this, "openHistory");
	}

	// 商场版
	if (isShopLayout) {
	    // 首先将子菜单设置为不显示
	    submenuVisibility = View.GONE;
	    Map map = (Map) menuContent;
	    // records为空则表示没有记录
	    List records = (List) map.get("222");
	    // A map emptied by a clear button has no "222" list and ends up here.
	    if ((records == null) || (records.isEmpty())) {
		showEmptyHint(true,
			"我的收藏".equalsIgnoreCase(menuItemView.getText().toString())
			? "\u200b还没有收藏任何内容" : "\u200b还没有任何历史记录");
		return;
	    }

	    // 刷新页面
	    contentGrid.setSelection(0);
	    contentAdapter.setData((List<HFRecordContent>) ((Map) menuContent).get("222"));
	    contentAdapter.notifyDataSetInvalidated();
	} else {
	    // 若是菜单项，则将内容转为Map
	    if (menuContent instanceof HashMap) {
		Map checkMap = (Map) menuContent;
		// A map emptied by a clear button shows the hint instead of an empty submenu column.
		if (checkMap.isEmpty()) {
		    showEmptyHint(true,
			    "我的收藏".equalsIgnoreCase(menuItemView.getText().toString())
			    ? "\u200b还没有收藏任何内容" : "\u200b还没有任何历史记录");
		    return;
		}
		populateMenus(checkMap);
	    } else if (menuContent instanceof List) {
		// 首先将子菜单设置为不显示
		submenuVisibility = View.GONE;
		// 只有当在“全部”页时，才显示子页面
		if (getTypeLabel("222").equals(menuItemView.getText())) {
		    submenuVisibility = View.VISIBLE;
		}
		// 刷新页面
		contentGrid.setSelection(0);
		contentAdapter.setData((List<HFRecordContent>) menuContent);
		contentAdapter.notifyDataSetInvalidated();
	    }

	    showEmptyState(false);
	}
    }

    /**
     * showEmptyState(false) first removes any empty hint left by the previous page. For the clear
     * page, the submenu and grid are then hidden again and the clear buttons shown.
     */
    private void showClearContent(boolean clear) {
	showEmptyState(false);

	if (clear) {
	    submenuLayout.setVisibility(View.GONE);
	    contentGrid.setVisibility(View.GONE);
	    clearContentLayout.setVisibility(View.VISIBLE);
	} else {
	    if (!isShopLayout) {
		submenuLayout.setVisibility(View.VISIBLE);
	    }
	    contentGrid.setVisibility(View.VISIBLE);
	    clearContentLayout.setVisibility(View.GONE);
	}
    }

    private void bindMenuListeners() {
	menuLayout.setOnFocusChangeListener(submenuFocusListener);
	submenuLayout.setOnFocusChangeListener(submenuFocusListener);
	TextView v_menu1 = (TextView) findViewById(R.id.hf_menu_favorite);
	v_menu1.setOnFocusChangeListener(menuFocusListener);
	// The tags are the same map objects loadRecords built, so the clear listeners' clear() changes
	// what these entries show the next time they take focus.
	v_menu1.setTag(favoriteMap);

	TextView v_menu2 = (TextView) findViewById(R.id.hf_menu_history);
	v_menu2.setOnFocusChangeListener(menuFocusListener);
	v_menu2.setTag(historyMap);

	TextView v_menu3 = (TextView) findViewById(R.id.hf_menu_clear);
	v_menu3.setOnFocusChangeListener(menuFocusListener);
	// The clear entry gets no tag; MenuFocusListener routes it by id before onMenuSelected would
	// read one.
	v_menu3.setOnKeyListener(new ClearMenuKeyListener(this));
    }

    private void initContentGrid() {
	// The d_60dp size is handed to GridItemBinder, which uses it as each cell's height.
	final int margin = getResources().getDimensionPixelSize(R.dimen.d_60dp);

	contentAdapter = new RecordAdapter();
	contentAdapter.setItemBinder(new GridItemBinder(this, margin));
	contentGrid.setFocusHighlightDrawable(R.drawable.button_focus_highlight);
	contentGrid.setFocusMovingDuration(200L);
	contentGrid.setAdapter(contentAdapter);
    }

    private void initClearButtons() {
	clearContentLayout.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
	clearContentLayout.setFocusMovingDuration(200L);
	clearContentLayout.setExcludePadding(false);

	Button clearHistory = (Button) findViewById(R.id.hf_clear_history);
	clearHistory.setOnClickListener(new ClearHistoryClickListener(this));
	Button clearFavorite = (Button) findViewById(R.id.hf_clear_favorite);
	clearFavorite.getBackground().setBounds(0, 0, 0, 0);
	clearFavorite.setOnClickListener(new ClearFavoriteClickListener(this));
    }

    private void loadRecords() {
	// Reads history, then favourites. If nothing comes back, it returns before building the maps,
	// leaving both null.
	records = HFRecordManager.getRecords(getBaseContext(), "history", "");
	records.addAll(HFRecordManager.getRecords(getBaseContext(), "favorite", ""));
	if (records == null || records.isEmpty())
	    return;

	// 应用: the installed apps, as the app manager lists them
	// The installed app ids feed the local-app check in addRecordToMenu.
	for (Object app : AppManager.getInstalledApps(this, false)) {
	    appIds.add(((ApplicationInfo) app).packageName);
	}

	historyMap = new HashMap();
	favoriteMap = new HashMap();
	List historyRecords = null;
	List favoriteRecords = null;

	// Each record goes into its kind's "222" list and, through addRecordToMenu, into its type
	// list; records of any other kind are skipped.
	for (HFRecordContent record : (List<HFRecordContent>) records) {
	    if ("history".equals(record.getRecordType())) {
		if (historyRecords == null) {
		    historyRecords = new ArrayList();
		    historyMap.put("222", historyRecords);
		}
		historyRecords.add(record);
		addRecordToMenu(historyMap, record);
	    } else if ("favorite"
		    .equals(record.getRecordType())) {
		if (favoriteRecords == null) {
		    favoriteRecords = new ArrayList();
		    favoriteMap.put("222", favoriteRecords);
		}
		favoriteRecords.add(record);
		addRecordToMenu(favoriteMap, record);
	    }
	}
    }

    /**
     * A menu entry taking focus is marked selected and shows its records; the clear entry shows
     * the clear buttons.
     */
    static class MenuFocusListener implements View.OnFocusChangeListener {
	private final HistoryAndFavoriteActivity activity;

	MenuFocusListener(HistoryAndFavoriteActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	    // Only gaining focus acts. Losing focus keeps the selection so MenuLayoutFocusListener can
	    // return focus to it.
	    if (hasFocus) {
		activity.selectMenuView((TextView) v);
		if (v.getId() == R.id.hf_menu_clear) {
		    activity.showClearContent(true);
		} else {
		    activity.showClearContent(false);
		    activity.onMenuSelected((TextView) v);
		}
	    }
	}
    }

    /**
     * A menu column taking focus hands it to its selected entry, or to its first one.
     */
    static class MenuLayoutFocusListener implements View.OnFocusChangeListener {
	private final HistoryAndFavoriteActivity activity;

	MenuLayoutFocusListener(HistoryAndFavoriteActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	    if (hasFocus) {
		// Focus landing on the column itself is passed on to the remembered entry, so coming back
		// from the grid lands on the last choice.
		TextView selected = activity.findSelectedTextView((ViewGroup) v);
		if (selected != null) {
		    selected.requestFocus();
		} else if (((ViewGroup) v).getChildCount() > 0) {
		    ((ViewGroup) v).getChildAt(0).requestFocus();
		}
	    }
	}
    }

    /**
     * A record clicked asks its play URL; onProtocolSucceed plays it.
     */
    static class ItemClickListener implements View.OnClickListener {
	private final HistoryAndFavoriteActivity activity;

	ItemClickListener(HistoryAndFavoriteActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    // The record travels with the request through setContent, so onProtocolSucceed can read
	    // its id, type and name back.
	    HFRecordContent record = (HFRecordContent) v.getTag();
	    new GetContentTVPlayUrl(activity, Config.getInstance()).setContentId(record.getContentId())
		    .setContent(record).execute(new AppBaseHandler(activity));
	}
    }

    /**
     * Right from a submenu entry goes to the records.
     */
    static class SubmenuKeyListener implements View.OnKeyListener {
	private final HistoryAndFavoriteActivity activity;

	SubmenuKeyListener(HistoryAndFavoriteActivity activity) {
	    this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    // Only the key-down of DPAD_RIGHT is handled, and only while the grid is shown. The
	    // requestFocus result decides whether the key is consumed; otherwise default focus search
	    // runs.
	    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN
		    && activity.contentGrid.getVisibility() == View.VISIBLE) {
		return activity.contentGrid.requestFocus();
	    }
	    return false;
	}
    }

    /**
     * Right from the clear entry goes to the clear buttons.
     */
    static class ClearMenuKeyListener implements View.OnKeyListener {
	private final HistoryAndFavoriteActivity activity;

	ClearMenuKeyListener(HistoryAndFavoriteActivity activity) {
	    this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    // The key is consumed only when the clear buttons actually take focus.
	    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
		return activity.clearContentLayout.requestFocus();
	    }
	    return false;
	}
    }

    /**
     * A record's cell: its name, its type (shown as submenuVisibility says) and when it was kept.
     */
    static class GridItemBinder implements SearchResultGVAdapter.ViewInterface<HFRecordContent> {
	private final HistoryAndFavoriteActivity activity;
	private final int margin;

	GridItemBinder(HistoryAndFavoriteActivity activity, int margin) {
	    this.activity = activity;
	    this.margin = margin;
	}

	@Override
	public View createView(int position, HFRecordContent record, View convertView, ViewGroup parent) {
	    // Cells are inflated once and then reused. Every field is set on each bind because a
	    // reused view still holds the previous record.
	    if (convertView == null) {
		convertView = activity.getLayoutInflater().inflate(R.layout.layout_hf_record_item, null);
		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin));
	    }
	    ((TextView) convertView.findViewById(R.id.hf_record_item_content)).setText(record.getContentName());
	    TextView type = (TextView) convertView.findViewById(R.id.hf_record_item_type);
	    // Visibility is read at bind time, so onMenuSelected sets submenuVisibility before
	    // invalidating the adapter.
	    type.setVisibility(activity.submenuVisibility);
	    type.setText(record.getLabel());
	    ((TextView) convertView.findViewById(R.id.hf_record_item_time)).setText(activity.formatTime(record.getDateModified()));
	    // ItemClickListener reads this tag back on click.
	    convertView.setTag(record);
	    convertView.setOnClickListener(activity.itemClickListener);
	    return convertView;
	}
    }

    static class ClearCancelListener implements DialogInterface.OnClickListener {
	ClearCancelListener(HistoryAndFavoriteActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	}
    }

    static class ClearConfirmListener implements DialogInterface.OnClickListener {
	private final View.OnClickListener clearClickListener;

	ClearConfirmListener(HistoryAndFavoriteActivity activity, View.OnClickListener clearClickListener) {
	    this.clearClickListener = clearClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	    // The lambdas passed to showClearDialog ignore their view argument, so null is passed.
	    clearClickListener.onClick(null);
	}
    }

    /**
     * Once confirmed, the history records go from the store and from the history menu.
     */
    static class ClearHistoryClickListener implements View.OnClickListener {
	private final HistoryAndFavoriteActivity activity;

	ClearHistoryClickListener(HistoryAndFavoriteActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    activity.showClearDialog(R.string.hf_clear_hint_history, view -> {
		// Removes the history records from storage, then empties the in-memory map the history
		// entry is tagged with. The grid is not refilled here; the change shows on the entry's
		// next focus.
		HFRecordManager.removeRecordsByType(activity.getBaseContext(), "history");
		if (activity.historyMap != null) {
		    activity.historyMap.clear();
		}
	    });
	}
    }

    /**
     * Once confirmed, the favourites go from the store and from the favourites menu.
     */
    static class ClearFavoriteClickListener implements View.OnClickListener {
	private final HistoryAndFavoriteActivity activity;

	ClearFavoriteClickListener(HistoryAndFavoriteActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    activity.showClearDialog(R.string.hf_clear_hint_favorite, view -> {
		// Mirrors the history clear for the favourite kind and the map tagged on the favourites
		// entry.
		HFRecordManager.removeRecordsByType(activity.getBaseContext(), "favorite");
		if (activity.favoriteMap != null) {
		    activity.favoriteMap.clear();
		}
	    });
	}
    }
}
