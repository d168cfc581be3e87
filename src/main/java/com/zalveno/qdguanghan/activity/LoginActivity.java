/*
 * Hosts a LoginAndOrderInfoLayout login view and records analytics events through TongJi when a
 * phone number is entered and when it is verified. A verified SMS login opens PersonalActivity,
 * plus AddressActivity when started with the act extra "addr_add", and then closes this screen.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.ui.LoginAndOrderInfoLayout;
import com.zalveno.utils.TongJi;

public class LoginActivity extends ActivityBase {
  /**
   * Taken from the "act" extra and may be null; the constant-first equals means null simply
   * doesn't match.
   */
  private String loginAction = "";

  @Override
  protected String getPageName2() {
    return "LoginActivity";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    loginAction = getIntent().getStringExtra("act");

    // 初始化登陆组件
    initLoginView();
  }

  private void initLoginView() {
    LoginAndOrderInfoLayout loginAndOrderInfoLayout = (LoginAndOrderInfoLayout) findViewById(R.id.activity_login_view);

    loginAndOrderInfoLayout.setOnPhoneInputCompleteListener(phoneNumber -> onPhoneInputComplete(phoneNumber));

    loginAndOrderInfoLayout
        .setOnPhoneVerifiedListener((phoneNumber, isSmsRequest, dialogTitle) -> onPhoneVerified(phoneNumber, isSmsRequest, dialogTitle));

    loginAndOrderInfoLayout.checkLoginAndShowDetail(null);
  }

  private void onPhoneInputComplete(String phoneNumber) {

    TongJi.onEvent(getBaseContext(), "inputMobileNoFromHome");
  }

  private void onPhoneVerified(String phoneNumber, boolean isSmsRequest, String dialogTitle) {
    TongJi.onEvent(getBaseContext(), "loginSuccessFromHome");
    // Only an SMS-verified login navigates and finishes; otherwise only the event is logged.
    // PersonalActivity starts first, so AddressActivity opens on top of it.
    if (isSmsRequest) {
      openPersonalPage(phoneNumber);
      if ("addr_add".equals(loginAction)) {
        startActivity(new Intent(this, AddressActivity.class));
      }
      finish();
    }
  }

  private void openPersonalPage(String phoneNumberText) {
    Intent intent = new Intent(this, PersonalActivity.class);
    intent.putExtra("phoneNumber", phoneNumberText);
    startActivity(intent);
  }
}
