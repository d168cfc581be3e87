/*
 * Methods exposed to page JavaScript through @JavascriptInterface. Each one turns a call from the
 * page into a screen launch or app start on the stored Context. Arguments arrive exactly as the
 * page passes them, and none are checked here before they are put into intents or handed to
 * OtherTools.
 */
package com.zalveno.qdguanghan.browser.js;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zalveno.qdguanghan.activity.AppDetailActivity;
import com.zalveno.qdguanghan.activity.CategoryActivity;
import com.zalveno.qdguanghan.activity.ContentActivity;
import com.zalveno.qdguanghan.activity.SearchActivity;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;

import net.wellenia.tools.OtherTools;

/**
 * 供 H5 页面调用的 JS 接口
 */
public class DLBTerm {
	private Context context;

	public DLBTerm(Context context) {
		this.context = context;
	}

	/**
	 * 打开分类页
	 * 
	 * @param menuUrl
	 * @param menuName
	 */
	@JavascriptInterface
	public void openCatalog(String menuUrl, String menuName) {
		Intent intent = new Intent(context, CategoryActivity.class);
		// menuUrl travels under the PARENTID key and menuName under the ID key; the receiving
		// screen has to read them by these exact strings.
		intent.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", menuUrl);
		intent.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", menuName);
		context.startActivity(intent);

	}

	/**
	 * 打开视频详情
	 * 
	 * @param contentid
	 */
	@JavascriptInterface
	public void openVideoDetail(String contentid) {
		ContentActivity.start(context, contentid);
	}

	/**
	 * 进入播放页
	 */
	@JavascriptInterface
	public void openPlayer(String playerUrl, String modelType, String playRate, String playUrl) {
		// OtherTools.openPlayer takes playRate before modelType, the reverse of this method's
		// parameter order.
		OtherTools.openPlayer(context, playerUrl, playRate, modelType, playUrl);
	}

	/**
	 * 进入搜索页
	 */
	@JavascriptInterface
	public void openSearch() {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 打开应用详情
	 * 
	 * @param packageUrl 应用的 contentid
	 */
	@JavascriptInterface
	public void openAppDetail(String packageUrl) {
		AppDetailActivity.startDetail(context, packageUrl, -1);
	}

	@JavascriptInterface
	public void openQRCode() {

	}

	/**
	 * 打开商品详情页
	 */
	@JavascriptInterface
	public void openShopDetail(String goodsId, String serverId, String serverName, String serverImageUrl, String goodName) {
		Intent intent = new Intent();
		intent.setClass(context, ShopDetailActivityV2.class);
		// goodsId is sent as the contentid extra, the same key HFRecordContent.open uses when it
		// opens this goods detail screen.
		intent.putExtra("contentid", goodsId);
		context.startActivity(intent);
	}

	/**
	 * 启动应用
	 * 
	 * @param packageUrl
	 */
	@JavascriptInterface
	public void startApp(String packageUrl) {
		OtherTools.startApp(context, packageUrl);
	}
}
