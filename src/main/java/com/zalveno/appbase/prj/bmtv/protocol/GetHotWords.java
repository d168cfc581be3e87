/*
 * Builds the "GetHotWords" request, sending the user's typed text as searchwords and returning a
 * GetHotWordsData model for the reply.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetHotWordsData;

import java.util.Map;

/*
 * 请求接口 GetHotWords
 * 入参：searchwords，用户输入文字
 */
public class GetHotWords extends ProtocolBase {
	private String searchWords = ""; // 用户输入文字
	private GetHotWordsData hotWordsData = new GetHotWordsData();

	public GetHotWords(Context context, IProtocolConfig protocolConfig) {
		super(context, protocolConfig);
	}

	@Override
	protected void addParams(Map<String, String> phs) {
		// The value is put without any empty check, so the default empty string is sent as it is.
		phs.put("searchwords", searchWords);
	}

	@Override
	protected String getMethodName() {
		return "GetHotWords";
	}

	@Override
	public GetHotWordsData getModel() {
		return hotWordsData;
	}

}
