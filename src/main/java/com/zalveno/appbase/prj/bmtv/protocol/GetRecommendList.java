/*
 * Builds the paged "GetRecommendList" request, optionally filtered by content type. Paging comes
 * from ProtocolListBase, which runs each page on a copy made by the copy constructor below.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetRecommendListData;

import java.util.Map;

public class GetRecommendList extends ProtocolListBase {
	private String contentType;
	private GetRecommendListData recommendListData = new GetRecommendListData();

	public GetRecommendList(Context context, IProtocolConfig protocolConfig) {
		super(context, protocolConfig);
	}

	/**
	 * Carries contentType over so that a page loaded through copy() keeps the same filter, while
	 * the super constructor copies pageNo and pageSize.
	 */
	public GetRecommendList(GetRecommendList other) {
		super(other);
		contentType = other.contentType;
	}

	@Override
	public int getTotalCount() {
		// TODO 获取更规范的返回值之前，返回值统一
		return 0;
	}

	public GetRecommendList setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	@Override
	public IModel getModel() {
		return recommendListData;
	}

	@Override
	protected void addParams(Map<String, String> params) {
		// The content type is added before the paging parameters from super, and only when it is
		// non-empty.
		if (!TextUtils.isEmpty(contentType)) {
			params.put("contenttype", contentType);
		}
		super.addParams(params);
	}

	@Override
	protected String getMethodName() {
		return "GetRecommendList";
	}

	@Override
	public ProtocolListBase copy() {
		return new GetRecommendList(this);
	}

}
