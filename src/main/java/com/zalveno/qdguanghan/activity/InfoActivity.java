/*
 * Shows a title and a web page taken from the ad entry with key "30" in the GetADsData kept by
 * DataManager. Nothing is fetched here, so with no cached data, no such entry or an empty link,
 * the title and page stay blank.
 */
package com.zalveno.qdguanghan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.DataManager;

public class InfoActivity extends ActivityBase {
	TextView titleView;
	WebView webView;
	GetADsData adsData;

	@Override
	protected String getPageName2() {
		return "InfoActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);

		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webview);
		// The WebView draws no background of its own: background color 0, a software layer, and
		// any background drawable set to zero alpha.
		webView.setBackgroundColor(0);
		 webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		if (webView.getBackground() != null)
			webView.getBackground().setAlpha(0);
		adsData = (GetADsData) DataManager.getInstance().get(GetADsData.class.getName());
		if (adsData != null) {
			GetADsData.Content adInfo = adsData.getAdContent("30");
			if (adInfo != null) {
				titleView.setText(adInfo.getTitle());
				String content = adInfo.getLinkUrl();
				if (!TextUtils.isEmpty(content))
					webView.loadUrl(content);
			}
		}
	}
}
