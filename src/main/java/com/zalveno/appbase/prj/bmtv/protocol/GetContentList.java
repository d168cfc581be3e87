/*
 * Builds GetContentList requests whose filters (content, menu, parent, subject) are added only
 * when set, before ProtocolListBase adds its own parameters. The total count is read from the
 * shared data. A copy duplicates the filters but not the data, so the pages of every copy land in
 * one GetContentListData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;

import java.util.Map;

/**
 * The contents of a menu, of a parent content, or the one content of an id, page by page; the
 * pages gather in one GetContentListData that the copies share.
 */
public class GetContentList extends ProtocolListBase {
	private GetContentListData contentListData;
	private String contentId = "";
	private String menuId = "";
	private String parentId = "";
	private boolean subjectMode = false;

	public GetContentList(Context context, IProtocolConfig config) {
		this(context, config, new GetContentListData());
	}

	/**
	 * A request whose pages gather in the given data, such as a menu's first page.
	 */
	public GetContentList(Context context, IProtocolConfig config, GetContentListData contentListData) {
		super(context, config);
		this.contentListData = contentListData;
	}

	public GetContentList(GetContentList other) {
		super(other);
		// The data is shared, not copied: results read through any copy reflect the pages of all
		// of them.
		contentListData = other.contentListData;
		contentId = other.contentId;
		menuId = other.menuId;
		parentId = other.parentId;
		subjectMode = other.subjectMode;
	}

	@Override
	protected String getMethodName() {
		return "GetContentList";
	}

	@Override
	protected void addParams(Map<String, String> params) {
		// Empty strings are left out, so "" looks the same as never set; several filters can go
		// together. Example: menuId "m1" with subjectMode true sends menuid=m1 and subject=1.
		if (!TextUtils.isEmpty(contentId))
			params.put("contentid", contentId);
		if (!TextUtils.isEmpty(menuId))
			params.put("menuid", menuId);
		if (!TextUtils.isEmpty(parentId))
			params.put("parentid", parentId);
		if (subjectMode)
			params.put("subject", "1");
		// The filters go in before the base class's parameters.
		super.addParams(params);
	}

	@Override
	public GetContentListData getModel() {
		return contentListData;
	}

	@Override
	public int getTotalCount() {
		return contentListData.getTotalCount();
	}

	@Override
	public ProtocolListBase copy() {
		return new GetContentList(this);
	}

	public String getContentId() {
		return contentId;
	}

	public GetContentList setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}

	public GetContentList setMenuId(String menuId) {
		this.menuId = menuId;
		return this;
	}

	public GetContentList setParentId(String parentId) {
		this.parentId = parentId;
		return this;
	}

	/**
	 * Asks the list as a subject page, with its layout.
	 */
	public GetContentList setSubjectMode(boolean subjectMode) {
		this.subjectMode = subjectMode;
		return this;
	}

	@Override
	public GetContentList setPageSize(int pageSize) {
		// Overridden to return GetContentList so calls can be chained.
		super.setPageSize(pageSize);
		return this;
	}
}
