/*
 * Hosts a transparent WebView at the bottom of the player mask that shows a page given by URL.
 * setFloatLayerUrl stores the URL and, like each buffering change, calls scheduleRefresh. That
 * shows the layer 500 ms later unless it is already shown. onShow then loads the page and sizes
 * it, and onHide clears the shown flag so the next refresh can show the layer again. floatUrl is
 * the wanted page and loadedUrl is the last one handed to the WebView, which keeps an unchanged
 * URL from being loaded twice. Network errors, HTTP errors and error titles replace the page with
 * about:blank.
 */
package com.zalveno.qdguanghan.player.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class FloatLayerView extends PlayMaskChildBase {

	private WebView webView;
	private String floatUrl;
	private String loadedUrl;
	private boolean shown = false;

	public FloatLayerView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Width the scale was last computed for; it is zero until a width is first known.
	 */
	private int lastWidth = 0;

	private void refreshMask() {
		getPlayMask().showChild(getId());
		// The scale only needs reapplying in window mode, after the show has changed the layout.
		if (getPlayMask().getMaskType() == IPlayMask.MaskType.MASK_TYPE_WINDOW) {
			applyScale();
		}
	}

	/**
	 * Sets the WebView zoom, in percent, to d_100dp in pixels times the view width divided by the
	 * screen width. For example, 200 px with a view 960 px wide on a 1920 px screen gives 200 *
	 * 960 / 1920 = 100. The multiplication comes first, so integer division does not truncate the
	 * result to zero.
	 */
	private void applyScale() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int width = getWidth();
		// Before layout getWidth is 0, so the measured width is tried. When both are 0 nothing is
		// applied and lastWidth stays unchanged, so a later call tries again.
		if (width <= 0) {
			width = getMeasuredWidth();
		}
		if (width > 0 && width != lastWidth) {
			webView.setInitialScale(getResources().getDimensionPixelSize(
					R.dimen.d_100dp) * width / dm.widthPixels);
			// On API 19 and below, a non-empty URL is loaded again after the scale changes.
			if ( Build.VERSION_CODES.KITKAT >= android.os.Build.VERSION.SDK_INT
					&& !TextUtils.isEmpty(floatUrl)) {
				webView.loadUrl(floatUrl);
			}
			lastWidth = width;
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews(Context context) {		
		LayoutInflater.from(context).inflate(
				R.layout.view_tv_shopping_floatlayer, this);
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView = (WebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 断网或者网络连接超时
				if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT
						|| errorCode == ERROR_TIMEOUT) {
					view.loadUrl("about:blank"); // 避免出现默认的错误界面
				}
			}
			
			@SuppressLint("NewApi")
			@Override
			@TargetApi(23)
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				int statusCode = errorResponse.getStatusCode();
				com.zalveno.appbase.utils.Log.d("", "statusCode:" + statusCode);
			    // Only a main-frame 404 or 500 blanks the page; failing sub-resources leave it as
			    // it is.
			    if ((404 == statusCode || 500 == statusCode) && request.isForMainFrame()) {
			        view.loadUrl("about:blank"); // 避免出现默认的错误界面
			    }
			}			

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {
				// Returning true keeps the WebView from following the link, and the URL is not
				// loaded here either.
				return true;
			}

			/**
			 * 设置不用系统浏览器打开,直接显示在当前Webview
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				
				// From API 23 on, HTTP errors reach onReceivedHttpError, so this title check only
				// runs on older systems.
				if (android.os.Build.VERSION.SDK_INT>= 23) {
					return;
				}
				
				// 手动处理404
				if (title.contains("404")||title.contains("500")||title.contains("Error")) {
					view.loadUrl("about:blank"); // 避免出现默认的错误界面
				}
			}
		});

		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		setFocusable(false);
		setFocusableInTouchMode(false);

		setBackgroundColor(Color.TRANSPARENT);
		
	}

	@Override
	public boolean isLocked() {		
		return true;
	}
	public void scheduleRefresh() {
		// Nothing happens while shown or before a URL is set. The 500 ms delay lets the mask
		// settle before showing.
		if (!shown && !TextUtils.isEmpty(floatUrl)) {
			postDelayed(() -> this.refreshMask(), 500);
		}
	}

	@Override
	public boolean handleKeyWhenShown(KeyEvent event) {
		return false;
	}

	@Override
	public boolean isShowKey(KeyEvent event) {
		return false;
	}

	@Override
	public void onShow() {
		// A show loads the current URL, or reloads the page when the URL is the one loaded.
		if (!loadCurrentUrl() && loadedUrl != null) {
			webView.loadUrl(loadedUrl);
		}
		applyScale();
		// Set last, so scheduleRefresh posts no further shows until onHide clears the flag.
		shown = true;
	}

	@Override
	public void onBufferingChanged(IExtMediaPlayer mp, boolean inBuffering) {
		super.onBufferingChanged(mp, inBuffering);
		// Every buffering start or end asks for the layer to be shown again if it is hidden.
		scheduleRefresh();
	}

	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.UP;
	}

	@Override
	public int getMaskGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	public void onHide() {
		shown = false;
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	public void setFloatLayerUrl(String url) {
		floatUrl = url;
		com.zalveno.appbase.utils.Log.d("", "float url:" + url);
		// While shown the new page loads at once; otherwise the layer shows with it.
		if (shown) {
			loadCurrentUrl();
		}
		scheduleRefresh();
	}

	/**
	 * Loads the current URL unless it is empty or already loaded; true when it did.
	 */
	private boolean loadCurrentUrl() {
		if (TextUtils.isEmpty(floatUrl) || floatUrl.equals(loadedUrl)) {
			return false;
		}
		webView.loadUrl(floatUrl);
		loadedUrl = floatUrl;
		return true;
	}

	@Override
	public void setMaskType(IPlayMask.MaskType type) {		
		super.setMaskType(type);
		// A new mask type can change the width, so the scale is checked again; it only changes
		// when the width differs from lastWidth.
		applyScale();
	}

}
