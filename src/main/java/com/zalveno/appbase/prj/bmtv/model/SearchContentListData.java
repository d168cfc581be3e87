package com.zalveno.appbase.prj.bmtv.model;

/**
 * The contents found for a keyword, a list like that of GetContentList.
 */
public class SearchContentListData extends GetContentListData {
}
