/*
 * Hosts a WebView that never takes focus, with a tip view that does and handles UP and DOWN on key
 * down. DOWN scrolls by half this view's height until the page's bottom is in view. UP scrolls
 * back by at most half a height and, at the top, moves the pager given to setViewPager one page
 * back.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalveno.bylshop.R;

/**
 * The product's web detail page in the preview pager. A focusable tip over the page takes the keys:
 * UP/DOWN scroll the page, and UP at its top turns the pager back.
 */
public class DetailWebview extends FrameLayout {
    private WebView webView;
    private View tipView;
    private ExViewPager viewPager;

    public DetailWebview(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_detail_webview, this, true);
        webView = (WebView) findViewById(R.id.detail_webview);
        // A plain WebViewClient keeps followed links loading inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setFocusable(false);
        tipView = findViewById(R.id.detail_webview_tip);
        tipView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key-up events are never consumed, and any key onTipKey turns down goes on to the
                // default handling.
                return event.getAction() == KeyEvent.ACTION_DOWN && onTipKey(keyCode);
            }
        });
    }

    private boolean onTipKey(int keyCode) {
        // Half this view's height per press: a 600-pixel view moves 300 pixels.
        int step = getHeight() / 2;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && !isAtBottom()) {
            webView.scrollBy(0, step);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (webView.getScrollY() > 0) {
                // Capped by the scroll so far, so scrolling up stops at exactly 0: at scrollY 100
                // with a step of 300, it moves 100.
                webView.scrollBy(0, -Math.min(step, webView.getScrollY()));
            } else if (viewPager != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
            // UP is always consumed, even when no pager is set.
            return true;
        }
        return false;
    }

    public void setViewPager(ExViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void requestTipFocus() {
        tipView.requestFocus();
    }

    public void loadUrl2(String url) {
        webView.loadUrl(url);
    }

    public boolean isAtBottom() {
        // Content height is in CSS pixels, so it is scaled to view pixels before being compared
        // with the scroll.
        float contentHeight = webView.getContentHeight() * webView.getScale();
        return webView.getScrollY() + webView.getHeight() >= contentHeight;
    }
}
