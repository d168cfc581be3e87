/*
 * Shows a dialog with a row of buttons and a WebView that displays an ad page. The constructor
 * inflates the layout, sets up the WebView and its error client, loads the ad, registers the
 * dialog as its own cancel listener and then prepares the focus row. The page address comes from
 * the ad data held by DataManager. The configured default URL is used instead when there is no ad
 * link, when the device is offline, or when the main page fails to load. Callers attach behaviour
 * through the button getters, and a cancel is turned into a click on a chosen view.
 */
package net.wellenia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.FocusLinearLayout;

public class DialogWithAd extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnCancelListener {
    private Button buttonOk;
    private Button buttonCancel;
    private Button buttonFavorite;
    private Context context;
    private ViewStub viewStub;
    private FocusLinearLayout focusLayout;
    /**
     * Key passed to getAdContent; while it is null or empty, refreshAd looks up "51" instead.
     */
    private String adSlot = null;
    private WebView webView;
    /**
     * Read once at construction. It is the fallback page in every case, and the error client
     * compares failing URLs against it.
     */
    private String defaultUrl = Config.getInstance().getDefaultUrl();
    /**
     * When set, a cancel such as the back key clicks this view instead of the cancel button.
     */
    private View cancelTarget = null;

    @Override
    public void onShow(DialogInterface dialog) {
    }

    public DialogWithAd(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        setupViews(context);
    }

    private void setupViews(Context context) {
        setContentView(R.layout.dialog_with_ad);
        buttonOk = (Button) this.findViewById(R.id.button_ok);
        buttonCancel = (Button) this.findViewById(R.id.button_cancel);
        buttonFavorite = (Button) this.findViewById(R.id.button_favorite);
        viewStub = (ViewStub) findViewById(R.id.view_stub);

        // setupWebView must come before refreshAd, because loadUrl dereferences webView and would
        // throw if it were still null.
        setupWebView();
        refreshAd();
        setOnCancelListener(this);
        setupFocusLayout();
    }

    /**
     * Loads the ad page of the dialog's slot, as each showing of a kept dialog does again.
     */
    public void refreshAd() {
        GetADsData adsData = (GetADsData) DataManager.getInstance().get(GetADsData.class.getName());
        GetADsData.Content ad = null;
        if (adsData != null) {
            // For example, with adSlot null the lookup uses the key "51".
            ad = adsData.getAdContent(TextUtils.isEmpty(adSlot) ? "51" : adSlot);
        }
        String url = null;
        if (ad != null) {
            url = ad.getLinkUrl();
        }
        // fall back to the configured page when no ad url is available
        String urlRedirect = this.defaultUrl;
        if (!TextUtils.isEmpty(url)) {
            urlRedirect = url;
        }
        // loadUrl can still replace this address with defaultUrl when there is no connection.
        loadUrl(urlRedirect);
    }

    private void setupFocusLayout() {
        focusLayout = (FocusLinearLayout) findViewById(R.id.dialog_focus_layout);
        // A highlight drawable of 0, a zero moving duration and a scale of 1 leave the selected
        // button marked only by the text colour the listener sets.
        focusLayout.setFocusHighlightDrawable(0);
        focusLayout.setFocusMovingDuration(0);
        focusLayout.setFocusScale(1, 1);
        focusLayout.setOnChildViewSelectedListener(new OnChildViewSelectedListener() {

            @Override
            public void onChildViewSelected(View child, boolean selected) {
                // The selected button gets white text and the others dark grey; children that are
                // not Buttons are ignored.
                if (child instanceof Button) {
                    ((Button) child).setTextColor(selected ? 0xffffffff : 0xff444444);
                }
            }
        });
        // Index 1, the second child, starts selected; selectSecondButton returns to this same
        // state.
        focusLayout.setSelectedViewIndex(1);
    }

    private void setupWebView() {
        webView = (WebView) this.findViewById(R.id.webview_dialog_ad);
        // A transparent background lets the dialog's own background show through the page.
        webView.setBackgroundColor(0);
        // Keeping the WebView unfocusable leaves D-pad focus on the buttons.
        webView.setFocusable(false);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setSavePassword(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        int version = Build.VERSION.SDK_INT;
        // Below KitKat the page is fixed at 100% scale. From KitKat on, wide viewport and overview
        // mode fit the page to the view's width, and one channel also starts at 70%.
        if (version < Build.VERSION_CODES.KITKAT) {
            webView.setInitialScale(100);
        } else {
            if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_BFGW)
                webView.setInitialScale(70);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        setupWebViewClient();
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            // Both error overloads are handled because older platforms call only this one. A
            // main-frame error on any page other than the default page swaps in the default page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // Skipping the reload when the default page itself failed stops an endless reload
                // loop.
                if (!TextUtils.equals(defaultUrl, failingUrl)) {
                    view.loadUrl(defaultUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures trigger the fallback; a failed image or script leaves
                // the current page in place.
                if (request.isForMainFrame()
                        && !TextUtils.equals(defaultUrl, request.getUrl().toString())) {
                    view.loadUrl(defaultUrl);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                // Covers an error status such as 404 or 500 on the main document.
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()
                        && !TextUtils.equals(defaultUrl, request.getUrl().toString())) {
                    view.loadUrl(defaultUrl);
                }
            }
        });
    }

    private void loadUrl(String url) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the requested URL is kept unchanged.
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Both no active network and any state other than CONNECTED, such as CONNECTING, send
            // the WebView to defaultUrl.
            if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                url = defaultUrl;
            }
        }
        Log.d("DialogWithAd", "url: " + url);
        webView.loadUrl(url);
    }

    public Button getButtonCancel() {
        return buttonCancel;
    }

    public Button getButtonFavorite() {
        return buttonFavorite;
    }

    public Button getButtonOk() {
        return buttonOk;
    }

    /**
     * Index 2 is the third child. requestLayout and invalidate redraw the row with the new
     * selection.
     */
    public void selectThirdButton() {
        focusLayout.setSelectedViewIndex(2);
        focusLayout.requestLayout();
        focusLayout.invalidate();
    }

    /**
     * A ViewStub can be inflated only once; a second call throws IllegalStateException because the
     * stub is no longer in a parent.
     */
    public void inflateViewStub(int layoutResId) {
        viewStub.setLayoutResource(layoutResId);
        viewStub.inflate();
    }

    public void selectSecondButton() {
        focusLayout.setSelectedViewIndex(1);
        focusLayout.requestLayout();
        focusLayout.invalidate();
    }

    public void setCancelTarget(View view) {
        this.cancelTarget = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The early return keeps the cancel button from being clicked as well.
        if (this.cancelTarget != null) {
            this.cancelTarget.performClick();
            return;
        }
        getButtonCancel().performClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the volume keys, so the event goes no further while the dialog
        // has focus.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Focus moves to the button row before the base class saves the dialog's state.
        focusLayout.requestFocus();
        return super.onSaveInstanceState();
    }
}
