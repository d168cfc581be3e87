/*
 * Parses the main menu response, which is a role id and an array of menu entries, each turned into
 * a Menu. Menu also maps its eight fields to and from a database row. appendColumnDefs, toValues
 * and fromCursor use the same column names, so a change to one must be made in the other two.
 * MenuListData.fromJson runs the inherited checks first and reads nothing if they fail.
 */
package com.zalveno.appbase.prj.gochinatv.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主菜单
 * 
 */
public class MenuListData extends ModelBase {

	/**
	 * Stays -1 until fromJson succeeds; afterwards a missing "roleId" reads as 0, because optInt
	 * falls back to 0.
	 */
	private int roleId = -1;
	/**
	 * Filled only by fromJson, and repeated calls append to this list instead of replacing it.
	 */
	private List<Menu> menus = new ArrayList<Menu>();

	@Override
	public boolean fromJson(JSONObject json) {
		if (super.fromJson(json)) {
			roleId = json.optInt("roleId");
			JSONArray menuList = json.optJSONArray("menuList");
			// A missing or non-array "menuList" leaves menus empty while fromJson still returns
			// true.
			for (int i = 0; menuList != null && i < menuList.length(); i++) {
				Menu menu = new Menu();
				// optJSONObject gives null for a non-object entry, and Menu.fromJson then decides
				// whether that entry keeps its defaults.
				menu.fromJson(menuList.optJSONObject(i));
				menus.add(menu);
			}
			return true;
		}
		return false;
	}

	/**
	 * 菜单项
	 * 
	 */
	public static class Menu extends Model {
		private int menuId = -1;
		private String text = "";
		private String url = "";
		private String imgUrl = "";
		private int showType = -1;
		private int channelId = -1;
		private int parentId = -1;
		private boolean parentNode = false;

		public interface Fields extends Model.Fields {
		}

		@Override
		public void toValues(ContentValues values) {
			super.toValues(values);
			values.put("menuId", menuId);
			values.put("text", text);
			values.put("url", url);
			values.put("imgUrl", imgUrl);
			values.put("showType", showType);
			values.put("channelId", channelId);
			values.put("parentId", parentId);
			// The flag is stored as an integer, 1 for true and 0 for false, and fromCursor turns
			// any value above 0 back into true.
			values.put("parentNode", parentNode ? 1 : 0);
		}

		@Override
		public void fromCursor(Cursor c) {
			super.fromCursor(c);
			menuId = c.getInt(c.getColumnIndex("menuId"));
			text = c.getString(c.getColumnIndex("text"));
			url = c.getString(c.getColumnIndex("url"));
			imgUrl = c.getString(c.getColumnIndex("imgUrl"));
			showType = c.getInt(c.getColumnIndex("showType"));
			channelId = c.getInt(c.getColumnIndex("channelId"));
			parentId = c.getInt(c.getColumnIndex("parentId"));
			parentNode = c.getInt(c.getColumnIndex("parentNode")) > 0;
		}

		@Override
		public boolean fromJson(JSONObject json) {
			if (super.fromJson(json)) {
				// Absent keys read as 0, "" or false rather than the -1 defaults; for example
				// {"menuId":7} leaves showType, channelId and parentId at 0.
				menuId = json.optInt("menuId");
				text = json.optString("text");
				url = json.optString("url");
				imgUrl = json.optString("imgUrl");
				showType = json.optInt("showType");
				channelId = json.optInt("channelId");
				parentId = json.optInt("parentId");
				parentNode = json.optBoolean("parentNode");
				return true;
			}
			return false;
		}

		@Override
		public void appendColumnDefs(ArrayList<String> arCols) {
			super.appendColumnDefs(arCols);
			arCols.add("menuId NUMERIC");
			arCols.add("text TEXT");
			arCols.add("url TEXT");
			arCols.add("imgUrl TEXT");
			arCols.add("showType NUMERIC");
			arCols.add("channelId NUMERIC");
			arCols.add("parentId NUMERIC");
			arCols.add("parentNode INTEGER");
		}
	}
}
