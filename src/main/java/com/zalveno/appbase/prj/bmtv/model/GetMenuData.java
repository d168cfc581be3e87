/*
 * Parses a GetMenu answer into Menu records, then links each menu to its children by matching
 * parentid against menuid, so the flat list and the tree share the same Menu objects. A menu keeps
 * its JSON: getters read it on each call and setters write into it. Each menu can build, once, a
 * paged GetContentList request seeded with the first page that came inline with the menu. Menu
 * rows are stored with menuid and version columns beside the JSON.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.content.ContentValues;
import android.content.Context;

import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.prj.bmtv.protocol.IProtocolConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The menus of a GetMenu answer, a flat list in which each menu names its parent ("0" for a root
 * menu); each menu also gets the list of its children.
 */
public class GetMenuData extends ModelBase {
    /**
     * The flat list in answer order; each successful parse assigns a new list, so a list obtained
     * earlier keeps the old menus.
     */
    private ArrayList<Menu> menuList = new ArrayList<Menu>();

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        menuList = parseModels(json.optJSONObject("response").optJSONObject("body").optJSONArray("menus"), Menu::new);
        // Children are linked only after the whole list is parsed, because a child may come before
        // its parent; each menu costs one pass over the list. Example: A (parentid "0") and B
        // (parentid A's id) give A.children [B] and B.children [].
        for (Menu menu : menuList)
            menu.children = getChildMenus(menu.getMenuId());
        return true;
    }

    public List<Menu> getMenuList() {
        return menuList;
    }

    /**
     * A linear scan that keeps answer order; passing "0" gives the root menus, and a menu without
     * parentid reads as "", so it matches only "".
     */
    public List<Menu> getChildMenus(String parentMenuId) {
        List<Menu> children = new ArrayList<Menu>();
        for (Menu menu : menuList) {
            if (menu.getParentMenuId().equals(parentMenuId))
                children.add(menu);
        }
        return children;
    }

    /**
     * When ids repeat, the first menu in answer order wins; null when none matches.
     */
    public Menu getMenuById(String menuId) {
        for (Menu menu : menuList) {
            if (menu.getMenuId().equals(menuId))
                return menu;
        }
        return null;
    }

    /**
     * A menu, read from its JSON object; stored as a record (menuid, version) to tell a newer
     * version of it.
     */
    public static class Menu extends JsonRecord {
        /**
         * Read from act_type by exact name match in getActType, so a missing or unknown value
         * gives null.
         */
        public enum ActType {
            GETCHANNEL, GETMENU, SEARCH, SHOWAPPS, SHOWENTRIES, CATEGORY, MYSPACE, FLASHSALE, SUBJECT
        }

        public enum StructType {
            AUTORECOMMEND
        }

        public interface Fields extends JsonRecord.Fields {
            String menuid = "menuid";
            String version = "version";
        }

        /**
         * Filled by GetMenuData.fromJson; a Menu made elsewhere keeps an empty list.
         */
        private List<Menu> children = new ArrayList<Menu>();
        /**
         * Cache for getContentListData, built once from the "contents" object.
         */
        private GetContentListData contentListData;
        /**
         * Built on the first call to getContentListProtocol and reused after that, together with
         * the context and config given on that call.
         */
        private GetContentList contentListProtocol;

        public String getMenuId() {
            return getJson().optString("menuid");
        }

        public void setMenuId(String menuId) {
            put("menuid", menuId);
        }

        public String getParentMenuId() {
            return getJson().optString("parentid");
        }

        public void setParentMenuId(String parentMenuId) {
            put("parentid", parentMenuId);
        }

        public String getMenuTitle() {
            return getJson().optString("title");
        }

        public void setMenuTitle(String title) {
            put("title", title);
        }

        /**
         * The match is case-sensitive, so "getmenu" gives null; callers must handle null.
         */
        public ActType getActType() {
            for (ActType type : ActType.values()) {
                if (type.name().equals(getJson().optString("act_type")))
                    return type;
            }
            return null;
        }

        public void setActType(ActType actType) {
            put("act_type", actType.name());
        }

        /**
         * Uses the same exact-name match; null when struct_type is absent or unknown.
         */
        public StructType getStructType() {
            for (StructType type : StructType.values()) {
                if (type.name().equals(getJson().optString("struct_type")))
                    return type;
            }
            return null;
        }

        public int getVersion() {
            // A missing or non-numeric version reads 0.
            return getJson().optInt("version");
        }

        public String getBackgroundUrl() {
            return getJson().optString("background_url");
        }

        public void setBackgroundUrl(String backgroundUrl) {
            put("background_url", backgroundUrl);
        }

        public void setViType(int viType) {
            put("vi_type", viType);
        }

        public boolean isPlayable() {
            return getJson().optBoolean("playable");
        }

        public boolean isHdGallery() {
            return getJson().optBoolean("hd_gallery");
        }

        public boolean isFileList() {
            return getJson().optBoolean("file_list");
        }

        /**
         * The content that stands for the menu on a page; null when the menu has none.
         */
        public GetContentListData.Content getContent() {
            JSONObject json = getJson().optJSONObject("content");
            if (json == null)
                return null;
            GetContentListData.Content content = new GetContentListData.Content();
            content.fromJson(json);
            return content;
        }

        /**
         * The first page of the menu's contents, when the menus were asked with their contents;
         * null otherwise.
         */
        public GetContentListData getContentListData() {
            JSONObject contents = getJson().optJSONObject("contents");
            // Once built, the cache is returned even if "contents" is later changed or removed
            // through put.
            if (contentListData == null && contents != null) {
                contentListData = new GetContentListData();
                contentListData.fromBody(contents);
            }
            return contentListData;
        }

        /**
         * The paged request of the menu's contents, made once; its pages gather in
         * getContentListData.
         */
        public GetContentList getContentListProtocol(Context context, IProtocolConfig config) {
            if (contentListProtocol == null) {
                // The request reuses the inline first page when there is one, so later pages
                // gather in the same data the menu shows; otherwise it starts with an empty list.
                GetContentListData data = getContentListData();
                contentListProtocol = new GetContentList(context, config,
                        data != null ? data : new GetContentListData());
                // The id is set only when the request is created, so a later setMenuId on the menu
                // does not reach the cached request.
                contentListProtocol.setMenuId(getMenuId());
            }
            return contentListProtocol;
        }

        public List<Menu> getChildren() {
            return children;
        }

        @Override
        public void toValues(ContentValues values) {
            super.toValues(values);
            // The menuid and version columns copy values out of the JSON, so rows can be compared
            // by (menuid, version) without parsing the stored text.
            values.put(Fields.menuid, getMenuId());
            values.put(Fields.version, getVersion());
        }

        @Override
        public void appendColumnDefs(ArrayList<String> columnDefs) {
            super.appendColumnDefs(columnDefs);
            // These columns must match the values toValues writes.
            columnDefs.add(Fields.menuid + " TEXT");
            columnDefs.add(Fields.version + " INTEGER");
        }
    }
}
