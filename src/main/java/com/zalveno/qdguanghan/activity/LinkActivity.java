/*
 * Shows a web page in a MyBrowser view, taking the URL and title from the linkUrl and contentName
 * extras. initViews must run before loadIntentData, because the latter uses the title view and
 * browser it finds. The back key walks the browser history first, and the menu key opens a
 * LinkMoreDialog whose callbacks close, reload or go back. With no network, an offline hint dialog
 * is shown over the page.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.browser.MyBrowser;
import com.zalveno.qdguanghan.browser.js.DLBTerm;
import com.zalveno.qdguanghan.ui.LinkMoreDialog;
import com.zalveno.utils.OfflineHelper;
import com.zalveno.utils.TongJi;

public class LinkActivity extends ActivityBase {

    private TextView titleView;
	private MyBrowser browser;
	LinkMoreDialog moreDialog;

	private void loadIntentData() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("contentName");
        if (!TextUtils.isEmpty(name)) {
            titleView.setText(name);
        }
        String url = intent.getStringExtra("linkUrl");
        // Without a URL nothing is loaded and no TongJi event is sent, though the title may
        // already be set.
        if (TextUtils.isEmpty(url))
            return;
        browser.loadUrl(url);
		TongJi.onEvent(getBaseContext(), "openWebview", name, getIntent().getStringExtra(
				"contentID"));
    }

	private void initViews() {
		DLBTerm term = new DLBTerm(this);

        titleView = (TextView) findViewById(R.id.activity_link_title_tv);
        View loadingView=(View)findViewById(R.id.activity_link_progress_LinLay);
		browser = (MyBrowser) findViewById(R.id.activity_link_myBrowser);
		browser.getSettings()
				.setUserAgentString(
                        "Mozilla/5.0 (Linux; Android 4.1.1; Nexus 7 Build/JRO03D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Safari/535.19");
		// A DLBTerm instance is exposed to page scripts under the name DLG_Term.
		browser.addJavascriptInterface(term, "DLG_Term");
		browser.setLoadingView(loadingView);
	}
    private LinkMoreDialog.ILinkMore moreListener=new LinkMoreDialog.ILinkMore() {
        @Override
        public void onClose() {
            finish();
        }

        @Override
        public void onRefresh() {
            browser.reload();
        }

        @Override
        public void onBack() {
            // Works like the back key, except that with no history left it closes the activity.
            if (browser.canGoBack()) {
                browser.goBack();
            } else {
                finish();
            }
        }
    };
    private void showMoreDialog(){
        // The dialog is built once with moreListener attached and is reused on later menu presses.
        if(moreDialog==null){
            moreDialog=new LinkMoreDialog(LinkActivity.this,R.style.AppChooseDialog);
            moreDialog.setListener(moreListener);
        }
        moreDialog.show();
    }
	@Override
	protected String getPageName2() {
		return "LinkActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link);
		initViews();
		loadIntentData();
		if (!NetUtils.isConnected(this)) {
			OfflineHelper.showOfflineHintDialog(LinkActivity.this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one; after that the key is passed to the
		// superclass handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && browser.canGoBack()) {
			browser.goBack();
			return true;
		}else if(KeyEvent.KEYCODE_MENU==keyCode){
            showMoreDialog();
            return true;
        }

		return super.onKeyDown(keyCode, event);
	}

}
