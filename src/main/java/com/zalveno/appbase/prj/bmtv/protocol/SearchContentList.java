/*
 * Searches contents by keyword. addParams reads the field only when the URL is built, so
 * setKeyword, which returns this for chaining, must be called before the request runs.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.SearchContentListData;

import java.util.Map;

/**
 * The contents found for a keyword.
 */
public class SearchContentList extends ProtocolBase {
	private SearchContentListData model = new SearchContentListData();
	/**
	 * Starts as "", which is still sent as an empty keyword parameter; only null leaves it out of
	 * the URL.
	 */
	private String keyword = "";

	public SearchContentList(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getMethodName() {
		return "SearchContentList";
	}

	@Override
	protected void addParams(Map<String, String> params) {
		params.put("keyword", keyword);
	}

	@Override
	public SearchContentListData getModel() {
		return model;
	}

	public String getKeyword() {
		return keyword;
	}

	public SearchContentList setKeyword(String keyword) {
		this.keyword = keyword;
		return this;
	}
}
