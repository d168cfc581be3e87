/*
 * Shows the loading indicator when a page starts and hides it when the page finishes or reports an
 * error. Both helpers skip a null view. progressBar is never assigned here, so only the view
 * passed to setLoadingView is toggled.
 */
package com.zalveno.qdguanghan.browser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MyWebViewClient extends WebViewClient {
	private ProgressBar progressBar = null;
	private View loadingView = null;

	private void showLoading() {
		if (null != progressBar) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (null != loadingView) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (null != progressBar) {
			progressBar.setVisibility(View.GONE);
		}
		if (null != loadingView) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		hideLoading();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		showLoading();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		hideLoading();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link is loaded in this same WebView, and returning true stops the default handling
		// of the URL.
		view.loadUrl(url);
		return true;
	}
}
