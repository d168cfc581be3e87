/*
 * Builds a bottom-anchored player overlay with three tabs: video quality, aspect ratio and
 * favorite. Each tab is a TextView in menuList, paired through a shared tag with a MenuContentView
 * stacked in menuContent. Selecting a tab shows its content view and hides the other two. Items
 * call the play controller or the play info's favorite methods, and a quality change restarts
 * playback and closes the overlay. MENU opens it through isShowKey, which rebuilds the menus from
 * the current play info first, while dispatchKeyEvent and a hide timer close it. In small-screen
 * (window) mode, closing hands focus back to the main page mask's root view.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.TongJi;

import java.util.List;

public class PlayerMenuView extends PlayMaskChildBase {
    /**
     * Row of tab TextViews in the order initView adds them, so index 0 is the quality tab and
     * index 2 is the favorite tab that refreshMenus may hide.
     */
    private FocusLinearLayout menuList;
    private FrameLayout menuContent;
    private MenuContentView ratioSizeMenu;
    private MenuContentView rateMenu;

    private MenuContentView favoriteMenu;
    /**
     * Tab that last became selected; updateTabColors keeps it marked after focus leaves the tab
     * row.
     */
    private View selectedTabView;
    /**
     * Holds the what value of the last onPlayerEvent and is reset to -1 on every buffering change;
     * onRateSelected hands it to setStartPosition.
     */
    private int currentPosition = -1;

    private Settings settings = null;
    private boolean enableUpKey = true;
    /**
     * True while the mask is a window rather than full screen; it changes the key paths in
     * isShowKey and dispatchKeyEvent and the focus handling in onHideTimeout.
     */
    private boolean smallScreen = false;

    public PlayerMenuView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Adds the content view to the stacked frame and a matching tab to menuList. The tab copies
     * the content's title and tag, so both must be set before this call, and onMenuTabFocusChanged
     * switches on that tag. Clicking a tab selects it by its index in menuList.
     */
    private void addMenuTab(MenuContentView menuContentView) {
        menuContent.addView(menuContentView);

        Resources res = getContext().getResources();

        TextView tabBtn = new TextView(getContext());

        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.d_160dp), res.getDimensionPixelSize(R.dimen.d_54dp));
        layoutParams.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.d_32dp), 0);
        tabBtn.setText(menuContentView.getTitle());
        tabBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, res.getInteger(R.integer.i_27));
        tabBtn.setTextColor(Color.WHITE);
        tabBtn.setFocusable(true);
        tabBtn.setFocusableInTouchMode(true);
        tabBtn.setGravity(Gravity.CENTER);
        tabBtn.setTag(menuContentView.getTag());
        tabBtn.setOnClickListener(v -> selectMenuTab(v));

        menuList.addView(tabBtn, layoutParams);
    }

    /**
     * Each init call sets the content title and each tag is set before addMenuTab, because the tab
     * reads both. If no play controller is attached yet, the rate and favorite menus start empty
     * until refreshMenus rebuilds them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_player_menu, this);

        settings = new Settings(context);

        initMenuList();
        menuContent = (FrameLayout) findViewById(R.id.menu_content);

        rateMenu = initRateMenu(new MenuContentView(getContext()));
        rateMenu.setTag("tagRateMenu");
        addMenuTab(rateMenu);

        ratioSizeMenu = initRatioSizeMenu(new MenuContentView(getContext()));
        ratioSizeMenu.setTag("ratioSizeMenu");
        addMenuTab(ratioSizeMenu);

        favoriteMenu = initFavoriteMenu(new MenuContentView(getContext()));
        favoriteMenu.setTag("favoriteMenu");
        addMenuTab(favoriteMenu);
    }

    private void initMenuList() {
        menuList = (FocusLinearLayout)findViewById(R.id.menu_list);
        menuList.setFocusHighlightDrawable(0);
        menuList.setFocusScale(1.05f, 1.05f);
        // The listener's second argument is the selection flag, passed on as hasFocus; focus
        // entering or leaving the whole row is handled separately by updateTabColors.
        menuList.setOnChildViewSelectedListener((view, childCount) -> {onMenuTabFocusChanged(view, childCount);});
        menuList.setOnFocusChangeListener((v, hasFocus) -> updateTabColors(v, hasFocus));
    }

    private void selectMenuTab(View v) {
        int idx = menuList.indexOfChild(v);
        menuList.setSelectedViewIndex(idx);
    }

    /**
     * Flips the favorite state and relabels the item to match. setChecked only stores the flag, so
     * the check icon and colors follow on the item's next updateState, for example when selection
     * or focus changes.
     */
    private void toggleFavorite(IFavorite favorite, View v) {
        MenuItemView item = (MenuItemView)v;

        if(favorite.isFavorite()) {
            favorite.removeFavorite();
            item.setTitle(R.string.add_to_favorite);
            item.setChecked(false);
            Toast.makeText(PlayerMenuView.this.getContext(), R.string.remove_from_favorite, Toast.LENGTH_SHORT).show();
        }
        else {
            favorite.addFavorite();
            item.setTitle(R.string.hf_button_has_favorite);
            item.setChecked(true);
            Toast.makeText(PlayerMenuView.this.getContext(), R.string.already_in_favorite, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ratio codes passed to setRatio match the item tags in initRatioSizeMenu: 0 origin, 1 is
     * 4:3, 2 is 16:9.
     */
    private void onOriginRatioClick(View v) {
        IPlayController playController = getPlayController();
        playController.setRatio(0);
    }

    private void onRatio43Click(View v) {
        IPlayController playController = getPlayController();
        playController.setRatio(1);
    }

    private void onRatio169Click(View v) {
        IPlayController playController = getPlayController();
        playController.setRatio(2);
    }

    /**
     * Applies the chosen rate to the current play info and restarts from currentPosition, which is
     * -1 after a buffering change. It then closes the overlay and stores rate.level. Nothing
     * happens when no play controller is attached.
     */
    private void onRateSelected(IPlayInfo.Rate rate, View v) {
        if (null != getPlayController()) {
            IPlayInfo info = getPlayController().getCurrentPlayInfo();
            info.selectRate(rate);
            info.setStartPosition(currentPosition);
            // Array-based play info is restarted in place; any other info is played again through
            // setPlayInfo().
            if (info instanceof PlayInfoArrayBase)
                getPlayController().prepareAndPlay(true);
            else
                getPlayController().setPlayInfo(info, true);
            getPlayMask().hideChild(getId());

            //保存用户设置的码率.
            settings.saveRate(rate.level);
        }
    }

    /**
     * A selected tab becomes selectedTabView, shows its content view by tag and gets the highlight
     * background; a deselected tab goes back to white on transparent. A tag outside the three
     * cases leaves the content views as they were.
     */
    private void onMenuTabFocusChanged(View view, boolean hasFocus) {
        TextView tv = (TextView) view;

        if (hasFocus) {
            selectedTabView = view;
            String tag = (String)view.getTag();
            switch (tag) {
            case "tagRateMenu":
                favoriteMenu.setVisibility(View.GONE);
                ratioSizeMenu.setVisibility(View.GONE);
                rateMenu.setVisibility(View.VISIBLE);
                rateMenu.onShown();
                break;

            case "ratioSizeMenu":
                rateMenu.setVisibility(View.GONE);
                favoriteMenu.setVisibility(View.GONE);
                ratioSizeMenu.setVisibility(View.VISIBLE);
                ratioSizeMenu.onShown();
                break;

            case "favoriteMenu":
                ratioSizeMenu.setVisibility(View.GONE);
                rateMenu.setVisibility(View.GONE);
                favoriteMenu.setVisibility(View.VISIBLE);
                favoriteMenu.onShown();
                break;
            }

            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setBackgroundColor(getResources().getColor(R.color.player_control_selected));
        }
        else {
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * When the row gains focus, the selected tab is drawn white on the highlight color. When focus
     * moves away, for example down into a content view, it keeps the highlight color as text on a
     * transparent background so the active tab stays marked. Every other tab is reset to white on
     * transparent.
     */
    private void updateTabColors(View v, boolean hasFocus) {
        for(int i = 0; i < menuList.getChildCount(); i++) {
            View child = menuList.getChildAt(i);
            if(child instanceof TextView) {
                TextView tv = (TextView) child;
                if (child == selectedTabView) {
                    tv.setTextColor(getResources().getColor(hasFocus ? R.color.white : R.color.player_control_selected));
                    tv.setBackgroundColor(getResources().getColor(hasFocus ? R.color.player_control_selected : R.color.transparent));
                }
                else {
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        }
    }

    /**
     * Logs whether MENU was pressed during live or non-live playback; nothing is logged when there
     * is no current play info.
     */
    private void trackMenuKeyClick() {
        IPlayInfo playInfo = getPlayController().getCurrentPlayInfo();
        if(null == playInfo) {
            return;
        }

        if(playInfo.isLive()) {
            TongJi.onEvent(getContext(), "clickMenuKeyFromLive");
        }
        else {
            TongJi.onEvent(getContext(), "clickMenuKeyFromPlayer");
        }
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        startHideTimer();

        boolean handled = false;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_BUTTON_A:
            handled = true;
            break;

        case KeyEvent.KEYCODE_BACK:
            handled = true;
            cancelHideTimer();
            getPlayMask().hideChild(getId());
            break;

        default:
            break;
        }

        return handled;
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        if(smallScreen) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                trackMenuKeyClick();
                return true;
            default:
                return false;
            }
        }

        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_MENU:
            if(getVisibility() != View.VISIBLE) {
                refreshMenus();
                menuList.requestFocus();
                // Index 0 is the quality tab, so each full-screen open starts there.
                menuList.setSelectedViewIndex(0);
                trackMenuKeyClick();
                return true;
            }
            else {
                cancelHideTimer();
                getPlayMask().hideChild(getId());
            }
            return false;
        }

        return false;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onPlayerEvent(int what, int arg1, int arg2) {
        super.onPlayerEvent(what, arg1, arg2);

        currentPosition = what;
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer mp, boolean buffering) {
        super.onBufferingChanged(mp, buffering);

        currentPosition = -1;
    }


    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.UP;
    }


    @Override
    public boolean isShowByKey() {
        switch (Config.getInstance().getChannel()) {
            case CHANNEL_JSYD:
                return false;
            default:
                return true;
        }
    }

    public void setEnableUpKey(boolean enabled) {
        enableUpKey = enabled;
    }


    @Override
    public void onHide() {

    }

    /**
     * Rebuilds the menus in place from the controller's play info. The favorite tab and content
     * are hidden only when the info is an IFavorite that reports favorites unsupported. Info that
     * is not an IFavorite still shows the tab, with an empty favorite menu. The method ends by
     * restarting the hide timer.
     */
    public void refreshMenus() {
        ratioSizeMenu = initRatioSizeMenu(ratioSizeMenu);
        rateMenu = initRateMenu(rateMenu);
        IPlayInfo info = getPlayController().getPlayInfo();
        View tabView = menuList.getChildAt(2);
        if(info instanceof IFavorite && !((IFavorite) info).isFavoriteSupported()) {
            tabView.setVisibility(View.GONE);
            favoriteMenu.setVisibility(View.GONE);
        }
        else {
            tabView.setVisibility(View.VISIBLE);
            favoriteMenu.setVisibility(View.VISIBLE);
            favoriteMenu = initFavoriteMenu(favoriteMenu);
        }
        startHideTimer();
    }

    /**
     * Adds one item per rate in list order and checks the item whose level equals the current
     * rate's level. For example, with rates [low, high] and a current level equal to high's, index
     * 1 is checked. A null or empty list leaves the menu empty and its visibility unchanged.
     */
    public MenuContentView initRateMenu(MenuContentView menu) {
        menu.clearItems();
        menu.setTitle(R.string.video_quality);

        if (getPlayController() != null) {
            IPlayInfo info = getPlayController().getPlayInfo();
            if (info != null) {
                List<IPlayInfo.Rate> rateList = info.getRates();

                for (int i = 0; rateList != null && i < rateList.size(); i++) {
                    IPlayInfo.Rate rate = rateList.get(i);
                    // rate is a fresh variable in each iteration, so each listener captures its
                    // own entry.
                    menu.addTextItem(rate.quality, v -> onRateSelected(rate, v));

                    if (info.getRate() != null) {
                        if (info.getRate().level == rateList.get(i).level) {
                            menu.setSelectedMenuIndex(i);
                        }
                    }
                }

                if (info.getRates() != null && !info.getRates().isEmpty()) {
                    menu.setVisibility(View.VISIBLE);
                }
            }
        }

        return menu;
    }

    /**
     * Item tags carry the ratio codes 0, 1 and 2, and 4:3 is added only when AppUtils reports
     * support, so child index and code can differ. With 4:3 absent and getRatio() returning 2, the
     * children are tagged 0 and 2, so index 1 is checked. If no tag matches, index 0 (original) is
     * checked.
     */
    public MenuContentView initRatioSizeMenu(MenuContentView menu) {
        menu.clearItems();
        menu.setTitle(R.string.video_scale);

        int selIndex = 0;

        menu.addItem(getContext().getString(R.string.origin_video_scale), v -> onOriginRatioClick(v), 0);

        if(AppUtils.support4_3Ratio()) {
            menu.addItem("4: 3",v -> onRatio43Click(v), 1);
        }

        menu.addItem("16: 9", v -> onRatio169Click(v), 2);

        if (getPlayController() != null) {
            for (int i = 0; i < menu.getChildCount(); i++) {
                View child = menu.getChildAt(i);
                // The tags were boxed from small int literals, so Integer.valueOf yields the same
                // cached instance and == matches equal codes.
                if (Integer.valueOf(getPlayController().getRatio()) == child.getTag()) {
                    selIndex = i;
                    break;
                }
            }

            menu.setSelectedMenuIndex(selIndex);
        }

        return menu;
    }

    /**
     * Adds a single toggle item when the play info is an IFavorite, labelled and checked from its
     * current state. selectItem(0, false) selects the first row without changing its checked flag.
     */
    public MenuContentView initFavoriteMenu(MenuContentView menu) {
        menu.clearItems();
        menu.setTitle(R.string.my_collection);

        if (getPlayController() != null) {
            IPlayInfo info = getPlayController().getPlayInfo();
            if (info instanceof IFavorite) {
                IFavorite favorite = (IFavorite) info;
                MenuItemView item = menu.addFavoriteItem(v -> toggleFavorite(favorite, v));
                if(favorite.isFavorite()) {
                    item.setTitle(R.string.hf_button_has_favorite);
                    item.setChecked(true);
                }
                else {
                    item.setTitle(R.string.add_to_favorite);
                    item.setChecked(false);
                }
            }
        }

        menu.selectItem(0, false);
        return menu;
    }



    /**
     * Turning small-screen mode on while the overlay is visible closes it, so it does not stay
     * open inside the window.
     */
    public void setSmallScreen(boolean small) {
        smallScreen = small;

        IPlayMask mask = getPlayMask();
        if (smallScreen && this.getVisibility() == View.VISIBLE && mask != null) {
            mask.hideChild(getId());
        }

    }

    @Override
    public void setMaskType(IPlayMask.MaskType likelyMaskType) {
        super.setMaskType(likelyMaskType);

        boolean isWindow = likelyMaskType == IPlayMask.MaskType.MASK_TYPE_WINDOW;
        setSmallScreen(isWindow);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        IPlayMask mask = getPlayMask();

        // In small-screen mode MENU and BACK close the menu on key down and move focus to the main
        // page mask's root view. The cast assumes the mask is a MainPagePlayerMask.
        if(smallScreen) {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    if(getVisibility() == View.VISIBLE) {
                        cancelHideTimer();
                        getPlayMask().hideChild(getId());
                        ((MainPagePlayerMask) mask).rootView.requestFocus();
                        return true;
                    }

                    return false;

                case KeyEvent.KEYCODE_BACK:
                    getPlayMask().hideChild(getId());
                    ((MainPagePlayerMask) mask).rootView.requestFocus();
                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    startHideTimer();
                    break;
                }
            }
        }
        else {
            // In full-screen mode, arrows restart the hide timer on key up. Center, ENTER and
            // BUTTON_A close the overlay on key up and then still pass the event to
            // super.dispatchKeyEvent.
            if(event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    startHideTimer();
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    cancelHideTimer();
                    getPlayMask().hideChild(getId());
                    break;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    cancelHideTimer();
                    getPlayMask().hideChild(getId());
                    break;

                default:
                    break;
                }
            }
            else if(event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (mask instanceof MainPagePlayerMask) {
                        mask.hideChild(getId());
                        ((MainPagePlayerMask) mask).rootView.requestFocus();
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_MENU:
                    if (getVisibility() == View.VISIBLE) {
                        cancelHideTimer();
                        if (mask instanceof MainPagePlayerMask) {
                            mask.hideChild(getId());
                            ((MainPagePlayerMask) mask).rootView.requestFocus();
                        }
                        return true;
                    }

                    break;

                }
            }
        }
        // Events not consumed above, including arrow keys after their timer restart, go on to the
        // base class.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onHideTimeout() {
        super.onHideTimeout();

        if(smallScreen) {
            IPlayMask mask = getPlayMask();
            ((MainPagePlayerMask) mask).rootView.requestFocus();
        }
    }



    /**
     * One option row with a title, a check icon and a gray background. Its look depends on three
     * inputs: its checked flag, its selected state and whether the parent content view has focus.
     */
    public static class MenuItemView extends LinearLayout {
        private TextView titleView;
        private ImageView iconView;

        private boolean checked;

        public MenuItemView(Context context) {
            super(context);
            initView(context);
        }

        /**
         * Casts the parent to LinearLayout; an item with no parent counts as unfocused.
         */
        private boolean hasParentFocus() {
            boolean parentHasFocus = false;
            LinearLayout parent = (LinearLayout)getParent();
            if(null != parent) {
                parentHasFocus = parent.hasFocus();
            }

            return parentHasFocus;
        }

        private void initView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.layout_player_menu_item, this);

            titleView = (TextView)findViewById(R.id.textView);
            iconView = (ImageView)findViewById(R.id.imageView);

            setFocusable(true);
            setFocusableInTouchMode(true);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            setBackgroundColor(getResources().getColor(R.color.player_control_gray));
        }

        public void setTitle(int resId) {
            titleView.setText(resId);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        /**
         * While the parent lacks focus, a checked row shows the selected icon with
         * highlight-colored text. While the parent has focus, it shows the unselected icon with
         * white text, and the background marks the position instead. Unchecked rows hide the icon.
         * The background is highlighted only for the selected row of a focused parent.
         */
        public void updateState() {
            if(checked) {
                if(!hasParentFocus()) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.player_item_selected);
                    titleView.setTextColor(getResources().getColor(R.color.player_control_selected));
                }
                else {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.player_item_unselected);
                    titleView.setTextColor(getResources().getColor(R.color.white));
                }
            }
            else {
                iconView.setVisibility(View.GONE);
                iconView.setImageResource(0);
                titleView.setTextColor(getResources().getColor(R.color.white));

            }

            if(isSelected() && hasParentFocus()) {
                setBackgroundColor(getResources().getColor(R.color.player_control_selected));
            }
            else {
                setBackgroundColor(getResources().getColor(R.color.player_control_gray));
            }

        }

        /**
         * Stores the flag only; the row redraws on updateState or a selection change.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);

            updateState();
        }
    }

    /**
     * Focusable column of option rows under one tab. Every child is cast to MenuItemView, so only
     * those rows may be added. The title is read once by addMenuTab to label the tab.
     */
    public static class MenuContentView extends FocusLinearLayout {
        private String title;

        public MenuContentView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            setFocusHighlightDrawable(0);
            setFocusScale(1.02f, 1.02f);
            // The focus listener's second argument is the focus flag. Any focus change of the
            // content redraws every row, because checked rows swap icon and text color with parent
            // focus.
            setOnFocusChangeListener((view, childCount) -> onChildFocusChanged(view, childCount));
            setOnChildViewSelectedListener((view, childCount) -> onChildSelected(view, childCount));
        }

        private void onChildFocusChanged(View child, boolean hasFocus) {
            for(int i = 0; i < getChildCount(); i++) {
                MenuItemView item = (MenuItemView)getChildAt(i);
                item.updateState();
            }
        }

        /**
         * Redraws only the row that just became selected.
         */
        private static void onChildSelected(View v, boolean hasFocus) {
            if(hasFocus) {
                MenuItemView item = (MenuItemView)v;
                item.updateState();
            }
        }

        public String getTitle() {
            return this.title;
        }

        public void onShown() {

        }

        public void addTextItem(String text, View.OnClickListener listener) {
            addItem(text, listener, null);
        }

        /**
         * A non-null data value becomes the row's tag, which initRatioSizeMenu matches against the
         * current ratio; text items get no tag.
         */
        public void addItem(String text, View.OnClickListener listener, Object data) {
            MenuItemView item = new MenuItemView(getContext());

            Resources res = getContext().getResources();
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.d_214dp), res.getDimensionPixelSize(R.dimen.d_67dp));
            layoutParams.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.d_7dp), 0);
            item.setGravity(Gravity.CENTER);
            item.setTitle(text);
            item.setOnClickListener(listener);
            if(null != data) {
                item.setTag(data);
            }

            addView(item, layoutParams);
        }

        /**
         * Returns the untitled row so the caller can set its title and checked state from the
         * favorite status.
         */
        public MenuItemView addFavoriteItem(View.OnClickListener listener) {
            MenuItemView item = new MenuItemView(getContext());

            Resources res = getContext().getResources();
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.d_214dp), res.getDimensionPixelSize(R.dimen.d_67dp));
            layoutParams.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.d_7dp), 0);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(listener);

            addView(item, layoutParams);
            return item;
        }

        public void clearItems() {
            removeAllViews();
        }

        public void setSelectedMenuIndex(int index) {
            selectItem(index, true);
        }

        /**
         * Selects the index and redraws every row. With checked true, only the row at that index
         * stays checked. With false, the existing flags are kept, which initFavoriteMenu relies on
         * to preserve the favorite state.
         */
        public void selectItem(int index, boolean checked) {
            setSelectedViewIndex(index);

            for(int i = 0; i < getChildCount(); i++) {
                MenuItemView child = (MenuItemView)getChildAt(i);
                if(checked) {
                    if(i == index) {
                        child.setChecked(true);
                    }
                    else {
                        child.setChecked(false);
                    }
                }
                child.updateState();
            }
        }


        /**
         * Resolved to a string at once because the tab copies it as text.
         */
        public void setTitle(int resId) {
            this.title = getResources().getString(resId);
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
