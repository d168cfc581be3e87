/*
 * Asks GetContentTVPlayUrl for a content's play URL: contentid is always sent, while index,
 * feecode and ratename are added only when non-empty. The answer lands in one
 * GetContentTVPlayUrlData kept for the object's life. The content object travels alongside the
 * request but is never sent.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;

import java.util.Map;

/**
 * Where a content plays: an episode (index) in a quality (fee code, rate name), when given.
 */
public class GetContentTVPlayUrl extends ProtocolBase {
	private GetContentTVPlayUrlData model = new GetContentTVPlayUrlData();
	private String contentId = "";
	private String index = "";
	private String feeCode = "";
	private String rateName = "";
	/**
	 * Not part of the request parameters; only getContent reads it.
	 */
	private ContentBase content;

	public GetContentTVPlayUrl(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getMethodName() {
		return "GetContentTVPlayUrl";
	}

	@Override
	protected void addParams(Map<String, String> params) {
		// Sent as "" when setContentId was not called.
		params.put("contentid", contentId);
		if (!TextUtils.isEmpty(index))
			params.put("index", index);
		if (!TextUtils.isEmpty(feeCode))
			params.put("feecode", feeCode);
		if (!TextUtils.isEmpty(rateName))
			params.put("ratename", rateName);
	}

	@Override
	public GetContentTVPlayUrlData getModel() {
		return model;
	}

	/**
	 * The content whose play URL is asked, as its sender gave it.
	 */
	public ContentBase getContent() {
		return content;
	}

	public GetContentTVPlayUrl setContent(ContentBase content) {
		this.content = content;
		return this;
	}

	public GetContentTVPlayUrl setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}

	/**
	 * The index is a string such as "3"; an empty string leaves it out of the request.
	 */
	public GetContentTVPlayUrl setIndex(String index) {
		this.index = index;
		return this;
	}

	public GetContentTVPlayUrl setFeeCode(String feeCode) {
		this.feeCode = feeCode;
		return this;
	}

	public GetContentTVPlayUrl setRateName(String rateName) {
		this.rateName = rateName;
		return this;
	}
}
