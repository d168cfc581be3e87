/*
 * Shows the user's personal center, built from user info fetched for one phone number. onCreate
 * sends users who must log in to the login screen and finishes. Otherwise it takes the phone
 * number from the intent, falling back to the stored login. Each onResume fetches user info for
 * that number through userInfoHandler, and showUserInfo fills the list with a PersonalAdapter.
 * When the reply has no delivery addresses or no data, the address screen opens by itself once,
 * guarded by autoShowAddress; the add-address button opens it on demand.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.protocol.GetUserInfo;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.PersonalAdapter;
import com.zalveno.tvui.widget.FocusListView;
import com.zalveno.utils.LoginInfoUtil;
import com.zalveno.utils.TongJi;

import java.util.List;

public class PersonalActivity extends ActivityBase {

	private FocusListView focusListView;
	private ProgressBar progressBar;
	private View addAddressButton;
	private String phoneNumber;
	/**
	 * One-shot guard for opening the address screen automatically. Returning from that screen
	 * resumes this activity and fetches again, so without clearing this flag an empty address list
	 * would reopen the screen every time.
	 */
	private boolean autoShowAddress = true;
	private View tipsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// The check comes before initViews, so a user who must log in gets a finished activity
		// with no views bound.
		if (LoginInfoUtil.shouldLogin(this)) {
			LoginInfoUtil.startLoginActivity(getApplicationContext());
			finish();
			return;
		}
		initViews();
		// A non-empty intent extra wins; a missing or empty one falls back to the stored login
		// number.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		if (TextUtils.isEmpty(phoneNumber)){
			phoneNumber = LoginInfoUtil.getLoginPhoneNumber(this);
		}
		TongJi.onEvent(this, "openPersonCenter");
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tipsView = findViewById(R.id.tips);
		initFocusListView();
		addAddressButton = findViewById(R.id.addAddress);
		addAddressButton
				.setOnClickListener(v -> PersonalActivity.this.onAddAddressClick(v));
		// Initial focus sits on the add-address button; showUserInfo moves it to the list only
		// when addresses exist.
		addAddressButton.requestFocus();
	}

	private void initFocusListView() {
		focusListView = (FocusListView) findViewById(R.id.personal_focus_list_view);
		focusListView.setFocusScale(1.02f, 1.02f);
		focusListView.setFocusMovingDuration(200);
		focusListView
				.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
		// An address row opens itself for editing on its click; the list hands it the OK key.
		focusListView.setOnItemClickListener((parent, view, position, id) -> view.performClick());
	}

	private void onAddAddressClick(View v) {
		openAddressActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume makes addresses changed in the address screen appear on
		// return. An empty number sends no request.
		loadUserInfo(phoneNumber);
	}

	@Override
	protected String getPageName2() {
		return "PersonalActivity";
	}

	private void loadUserInfo(String phoneNumber){
		if (!TextUtils.isEmpty(phoneNumber)) {
			progressBar.setVisibility(View.VISIBLE);
			GetUserInfo getUserInfo = new GetUserInfo(this,
			Config.getInstance());
			getUserInfo.setMobile(phoneNumber).execute(userInfoHandler);
		}
	}
	private AppBaseHandler userInfoHandler = new AppBaseHandler(
			new IAppBaseCallback() {

				@Override
				public void onHttpFailed(IProtocol protocol) {
					// Both failure callbacks only log, so the list and focus stay as they were.
					if (protocol instanceof GetUserInfo) {
						Log.w("PersonalActivity", "GetUserInfo onHttpFailed");
					}
				}

				@Override
				public void onProtocolSucceed(IProtocol protocol) {
					if (protocol instanceof GetUserInfo) {
						UserInfoData userInfo = (UserInfoData) protocol.getModel();
						// A null model is passed as hasUserInfo false, which sends showUserInfo
						// down the no-data branch.
						showUserInfo(userInfo != null, userInfo);
					}
				}

				@Override
				public void onProtocolFailed(IProtocol protocol) {
					if (protocol instanceof GetUserInfo) {
						Log.w("PersonalActivity", "GetUserInfo onProtocolFailed");
					}
				}

			});

	private void showUserInfo(boolean hasUserInfo, UserInfoData data) {
		progressBar.setVisibility(View.GONE);
		if (hasUserInfo && data != null) {
			PersonalAdapter adapter = new PersonalAdapter(this);
			adapter.setData(data);
			focusListView.setAdapter(adapter);
			final List<UserInfoData.DeliverToList> deliverToList = data.getDeliverToList();
			if (deliverToList==null || deliverToList.isEmpty()){
				// Example: first reply with an empty list while resumed opens the address screen
				// and clears the flag; the reply after returning, still empty, opens nothing. If
				// the reply arrives while not resumed, the flag stays set for a later reply.
				if (autoShowAddress && isResumed()){
					autoShowAddress = false;
					openAddressActivity();
					tipsView.setVisibility(View.INVISIBLE);
				}
			}else{
				focusListView.requestFocus();
				focusListView.refreshSelection();
				tipsView.setVisibility(View.VISIBLE);
			}
		} else {
			addAddressButton.requestFocus();
			// Unlike the empty-address branch, this path does not check isResumed before opening
			// the screen.
			if (autoShowAddress){
				autoShowAddress = false;
				openAddressActivity();
			}
		}
	}

	private void openAddressActivity() {
		startActivity(new Intent(this, AddressActivity.class));
	}
}
