/*
 * A WebView that enables JavaScript, installs its own chrome and page clients, and passes
 * remote-control keys into the page. onKeyDown looks each key up in KeyCodeEnum. A matched key
 * becomes a synthetic keydown, dispatched on document.body through a javascript: URL, and counts
 * as handled. Any other key falls through to the default WebView handling. setLoadingView hands a
 * view to the page client, which shows it while pages load.
 */
package com.zalveno.qdguanghan.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public class MyBrowser extends WebView {

    private Context context;
    private MyWebViewClient webViewClient;

    public MyBrowser(final Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {

        // Color 0 is fully transparent, so whatever sits behind the view shows through until the
        // page paints.
        this.setBackgroundColor(0);
        this.context = context;

        configureSettings();
        setWebChromeClient(new MyWebChromeClient(this.context));
        webViewClient = new MyWebViewClient();
        setWebViewClient(webViewClient);
    }

    // 通过 JS 向页面派发 keydown 事件
    private void sendKeyEvent(int keyCode, int modifiers) {
        StringBuilder sb = new StringBuilder();
        sb.append("var event = document.createEvent('Events');");
        sb.append("event.initEvent('keydown', true, true);");
        sb.append("event.view = document.defaultView;");
        sb.append("event.altKey = false;");
        sb.append("event.ctrlKey = false;");
        sb.append("event.shiftKey = false;");
        sb.append("event.metaKey = false;");
        sb.append("event.modifiers = " + modifiers + ";");
        sb.append("event.keyCode = " + keyCode + ";");
        sb.append("event.charCode = " + keyCode + ";");
        sb.append("event.which = " + keyCode + ";");
        sb.append("document.body.dispatchEvent(event);");
        // Loading a javascript: URL runs the script in the current page. keyCode, charCode and
        // which all carry the same mapped value, e.g. 38 for Android key 19.
        this.loadUrl("javascript:" + sb.toString());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSavePassword(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API 16 every key takes the default WebView path, and no event is sent to the page.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            return super.onKeyDown(keyCode, event);
        }

        boolean handRet = false;
        int keyCodeResult = KeyCodeEnum.codeForKey(keyCode);
        // -1 is the lookup's no-match value, so only keys listed in KeyCodeEnum are taken from the
        // default handling.
        if (-1 != keyCodeResult) {
            sendKeyEvent(keyCodeResult,0);
            handRet = true;
        } else {
            handRet = super.onKeyDown(keyCode, event);
        }
        return handRet;
    }

    public void setLoadingView(View loadingView) {
        webViewClient.setLoadingView(loadingView);
    }
}
