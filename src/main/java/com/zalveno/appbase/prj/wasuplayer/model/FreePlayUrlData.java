/*
 * Flattens a JSON array of arrays of play-link objects into one list of PlayUrl entries. Each
 * entry copies its text fields and the optional "links" string array.
 */
package com.zalveno.appbase.prj.wasuplayer.model;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreePlayUrlData extends Model{

	private ArrayList<PlayUrl> playUrls = new ArrayList<PlayUrl>();
	
	@Override
	public boolean fromJsonArray(JSONArray arr) {
		super.fromJsonArray(arr);
		if(arr == null)
			return false;

		// Clearing first makes each call replace the list rather than extend it. Outer elements
		// that are not arrays and inner elements that are not objects are skipped, so [[{...}], 3,
		// [{...},{...}]] yields three entries.
		playUrls.clear();
		int length = arr.length();
		for(int i=0; i<length; i++) {
			JSONArray objs = arr.optJSONArray(i);
			if(objs != null ) {
				for(int k=0; k<objs.length(); k++) {
					JSONObject obj = objs.optJSONObject(k);
					if (obj != null) {
						PlayUrl playUrl = new PlayUrl();
						playUrl.parse(obj);
						playUrls.add(playUrl);
					}
				}
			}
				
		}
		return true;
	}
	
	class PlayUrl {
		/**
		 * 高清链接
		 */
		private String high;
		/**
		 * 手机链接
		 */
		private String iphone;
		private String link;
		private String source;
		private String webSite;
		/**
		 * 链接列表
		 */
		private ArrayList<String> links = new ArrayList<String>();
		
		public void parse(JSONObject obj) {
			this.high = obj.optString("high");
			this.iphone = obj.optString("iphone");
			this.link = obj.optString("link");
			this.source = obj.optString("source");
			this.webSite = obj.optString("webSite");
			
			JSONArray linksArray = obj.optJSONArray("links");
			// Without a "links" array the list stays empty.
			if (linksArray == null)
				return;
			for (int i=0; i<linksArray.length(); i++) {
				String str = linksArray.optString(i);
				this.links.add(str);
			}
		}
	}
}
