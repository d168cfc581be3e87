/*
 * Lazily creates one process-wide keeper that fetches the menu tree through GetMenu and caches it
 * for later reads. requestMenu starts a request on a handler bound to the keeper. The handler
 * routes the outcome to the on* methods, which clear the loading flag, store the menu data on
 * success, and forward the same protocol to whichever callback is set at that moment. Readers such
 * as getMenus, getSelectedMenus and findMenu return null or empty until the first success. release
 * tears down the handler and the request and drops the singleton, so the next getInstance builds a
 * fresh keeper.
 */
package com.zalveno.qdguanghan.data;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.qdguanghan.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the home menus (GetMenu, asked with the first page of each menu's contents) for the
 * screens of the app, and hands the result of the running request to the callback set last.
 */
public class HomeDataKeeper implements IAppBaseCallback {
    private static HomeDataKeeper instance;

    private final Context context;
    private final AppBaseHandler handler = new AppBaseHandler(this);
    private GetMenu menuProtocol;
    private GetMenuData menuData;
    private IAppBaseCallback callback;
    private boolean loading = false;
    private boolean active = false;

    private HomeDataKeeper(Context context) {
        // The application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Not synchronized; the first caller's context is used, and the contexts of later callers are
     * ignored.
     */
    public static HomeDataKeeper getInstance(Context context) {
        if (instance == null) {
            instance = new HomeDataKeeper(context);
        }
        return instance;
    }

    public void requestMenu() {
        // The previous request is released before it is replaced, so only the newest GetMenu is
        // held and can be released later.
        if (menuProtocol != null) {
            menuProtocol.release();
        }
        loading = true;
        // setContents("1") asks for the first page of each menu's contents along with the menus.
        menuProtocol = new GetMenu(context, Config.getInstance()).setContents("1");
        menuProtocol.execute(handler);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * True once the menus have been received.
     */
    public boolean isDone() {
        return menuData != null;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCallback(IAppBaseCallback callback) {
        this.callback = callback;
    }

    public GetMenuData getMenuData() {
        return menuData;
    }

    /**
     * The root menus (children of menu "0"), in a new list; null before the menus are received.
     */
    public List<GetMenuData.Menu> getMenus() {
        return menuData == null ? null : menuData.getChildMenus("0");
    }

    /**
     * The categories of the live channels: the children of the channel menus, or a channel menu
     * itself when it has none.
     */
    public List<GetMenuData.Menu> getSelectedMenus() {
        List<GetMenuData.Menu> categories = new ArrayList<GetMenuData.Menu>();
        List<GetMenuData.Menu> menus = getMenus();
        for (int i = 0; menus != null && i < menus.size(); i++) {
            if (isChannelMenu(menus.get(i))) {
                List<GetMenuData.Menu> children = menuData.getChildMenus(menus.get(i).getMenuId());
                // A channel menu with children contributes its children; a childless one
                // contributes itself through a one-element subList of menus. Example: root menus
                // [A (channel, children a1, a2), B (not channel), C (channel, no children)] give
                // [a1, a2, C].
                categories.addAll(children.isEmpty() ? menus.subList(i, i + 1) : children);
            }
        }
        return categories;
    }

    public boolean isChannelMenu(GetMenuData.Menu menu) {
        return menu.getActType() == GetMenuData.Menu.ActType.GETCHANNEL;
    }

    public GetMenuData.Menu findMenu(String menuId) {
        return menuData == null ? null : menuData.getMenuById(menuId);
    }

    public void release() {
        handler.release();
        if (menuProtocol != null) {
            menuProtocol.release();
        }
        callback = null;
        // Clearing the static reference lets getInstance build a new keeper; anyone still holding
        // this one holds a released object.
        instance = null;
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        loading = false;
        // The data is cached before the callback runs, so the callback can read getMenus at once.
        menuData = ((GetMenu) protocol).getModel();
        if (callback != null) {
            callback.onProtocolSucceed(protocol);
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        loading = false;
        if (callback != null) {
            callback.onProtocolFailed(protocol);
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        loading = false;
        if (callback != null) {
            callback.onHttpFailed(protocol);
        }
    }
}
