/*
 * Holds the current search keyword and its results. search records the keyword, clears the old
 * results and sends a SearchContentList request to the given handler. The caller must pass the
 * reply's data back into handleResponse, which replaces the results.
 */
package com.zalveno.qdguanghan.data;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.SearchContentListData;
import com.zalveno.appbase.prj.bmtv.protocol.SearchContentList;
import com.zalveno.qdguanghan.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen's results: search() asks the server for a keyword and forgets the results of
 * the keyword before, handleResponse() keeps what the server found.
 */
public class SearchDataManager {
    private String keyword = "";
    private final List<GetContentListData.Content> results = new ArrayList<GetContentListData.Content>();

    public void search(Context context, AppBaseHandler handler, String keyword, int searchType) {
        this.keyword = keyword;
        results.clear();
        new SearchContentList(context, Config.getInstance()).setKeyword(keyword).execute(handler);
    }

    public void handleResponse(SearchContentListData data) {
        // Cleared again so that a null reply, or one without contents, leaves an empty list rather
        // than earlier results.
        results.clear();
        if (data != null && data.getContentList() != null) {
            results.addAll(data.getContentList());
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public List<GetContentListData.Content> getResults() {
        // The live list is returned; SearchResultFrag.showResult copies its elements into its own
        // list.
        return results;
    }
}
