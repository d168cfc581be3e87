/*
 * Builds the "GetMenu" request from a menu ID and a contents value, both set by chained setters,
 * and reads the reply into a GetMenuData model.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;

import java.util.Map;

public class GetMenu extends ProtocolBase {

	private String menuId = null;
	private String contents = null;
	private GetMenuData menuData = new GetMenuData();

	public GetMenu(Context context, IProtocolConfig protocolConfig) {
		super(context, protocolConfig);
	}

	@Override
	protected void addParams(Map<String, String> phs) {
		// Both fields start as null, so unless the setters ran, null values are put into the map
		// under these keys.
		phs.put("menuid", menuId);
		phs.put("contents", contents);
	}

	@Override
	protected String getMethodName() {
		return "GetMenu";
	}

	@Override
	public GetMenuData getModel() {
		return menuData;
	}

	public GetMenu setMenuId(String menuId) {
		this.menuId = menuId;
		return this;
	}

	public GetMenu setContents(String contents) {
		this.contents = contents;
		return this;
	}

}
