/*
 * Singleton that maps a menu's act type to the page that displays it, then gives the page its menu
 * and an optional layout JSON. readAssetJson loads that JSON from the app's assets.
 */
package com.zalveno.qdguanghan.page;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class PageFactory {

	private static PageFactory instance = new PageFactory();
	
	private PageFactory() {
		
	}
	
	public static PageFactory getInstance(){
		return instance;
	}
	
	public static JSONObject readAssetJson(Context ctx, String name) {
		// Lines are joined without newlines. Any failure to open, read or parse is printed and
		// yields null.
		StringBuilder content = new StringBuilder();
		JSONObject json = null;
		
		try {
			InputStream in = ctx.getAssets().open(name);
			InputStreamReader inReader = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(inReader);
			String lineTxt = null;
			while ((lineTxt = reader.readLine()) != null) {
				content.append(lineTxt);
			}
			json = new JSONObject(content.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private boolean ready = false;
		

	public void reset(){
		ready = false;
	}
	
	public IPage createPage(Context ctx, GetMenuData.Menu menu){
		IPage page = null;
		JSONObject json = null;
		// Five act types share MainPage with layout_metro_1.json, while CATEGORY and MYSPACE get
		// their own pages without JSON. Any other type returns null, so callers must handle a null
		// page.
		switch (menu.getActType()) {
		case GETCHANNEL:                                 //频道
		case GETMENU:                                    //自定义分组
		case SEARCH:                                     //搜索..
		case SHOWAPPS:                                   //应用
		case SHOWENTRIES: {                              //推荐
			json = readAssetJson(ctx, "layout_metro_1.json");
			page = new MainPage(ctx);
			break;

		}
		case CATEGORY: {    //点播
			page = new CategoryPage(ctx, menu);
			break;

		}
		case MYSPACE: 									//个人中心
			page = new PersonalPage(ctx);
			break;

		default:
			break;
		}
		if(page!= null){
			// json is still null for CATEGORY and MYSPACE pages.
			page.setData(menu, json);
		}
		return page;
	}
}
