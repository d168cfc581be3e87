/*
 * Hosts a login view and an order info view in one frame and decides which one is shown. When
 * LoginInfoUtil says the user must log in, the login view is shown and order info is hidden.
 * Otherwise the order detail is shown, either from a supplied Content object or fetched by sale
 * id. One shared AppBaseHandler receives both the user info and sale detail requests and routes
 * each result by protocol type, either to the registered OnUserInfoListener or into
 * showOrderDetail. The other listener setters pass straight through to the child view that owns
 * the event.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetUserInfo;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.utils.LoginInfoUtil;

/**
 * 登录界面 + 订购订单介绍界面 的父容器
 * <p>
 * 用户信息获取： 需要在{@link #setOnUserInfoListener(OnUserInfoListener)} 中处理用户信息([mobile])
 */
public class LoginAndOrderInfoLayout extends FrameLayout {

    private LoginView loginView;
    private OrderInfoView orderInfoView;

    /**
     * As a field initializer, the handler exists before initView runs and before any request can
     * be sent. It reads userInfoListener when each response arrives, so a listener set after the
     * request was sent still receives it.
     */
    private AppBaseHandler handler = new AppBaseHandler(new IAppBaseCallback() {
        @Override
        public void onProtocolSucceed(IProtocol protocol) {
            if (protocol instanceof GetUserInfo) {
                UserInfoData result = (UserInfoData) protocol.getModel();
                if (userInfoListener != null) {
                    // success is true whenever a model came back, and the listener receives that
                    // same object.
                    userInfoListener.onUserInfo(result != null, result);
                }
            } else if (protocol instanceof GetSaleDetail) {
                GetSaleDetailData result = (GetSaleDetailData) protocol.getModel();
                // A successful sale detail with no model or no content changes nothing on screen,
                // unlike the failure paths below, which show the order view with empty detail.
                if (result != null && result.getContent() != null) {
                    showOrderDetail(result.getContent());
                }
            }
        }

        @Override
        public void onHttpFailed(IProtocol protocol) {
            if (protocol instanceof GetUserInfo) {
                if (userInfoListener != null) {
                    userInfoListener.onUserInfo(false, null);
                }
            } else if (protocol instanceof GetSaleDetail) {
                // A network failure still switches to the order view, passing null detail data.
                showOrderDetail(null);
            }
        }

        @Override
        public void onProtocolFailed(IProtocol protocol) {
            if (protocol instanceof GetUserInfo) {
                if (userInfoListener != null) {
                    userInfoListener.onUserInfo(false, null);
                }
            } else if (protocol instanceof GetSaleDetail) {
                Log.e("LoginAndOrderInfoLayout", "GetSaleDetail protocol fail");
                // A protocol-level failure is logged and, as in the network case, shows the order
                // view with null data.
                showOrderDetail(null);
            }
        }
    });
    private OnUserInfoListener userInfoListener;

    public LoginAndOrderInfoLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LoginAndOrderInfoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundResource(R.drawable.number_keyboard_bg);
        LayoutInflater.from(context).inflate(R.layout.layout_login_and_order_info, this, true);
        loginView = (LoginView) findViewById(R.id.login_view);
        orderInfoView = (OrderInfoView) findViewById(R.id.order_info_view);

        // Gives the order view a reference back to this container.
        orderInfoView.setLoginAndOrderInfoView(this);
    }

    /**
     * The request is asynchronous; the result reaches handler, which calls showOrderDetail only
     * when the response carries content.
     */
    private void loadSaleDetail(String saleId) {
        GetSaleDetail saleDetail = new GetSaleDetail(getContext(), Config.getInstance());
        saleDetail.setContentId(saleId).execute(handler);
    }

    public void loadUserInfo(String phoneNumber) {
        // An empty or null number returns without sending a request, so no onUserInfo callback
        // fires in that case.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        GetUserInfo getUserInfo = new GetUserInfo(getContext(), Config.getInstance());
        getUserInfo.setMobile(phoneNumber).execute(handler);
    }

    /**
     * 优先检查是否登陆 -> 展示 登录界面或订购信息
     *
     * @param orderDetail 订购详情
     */
    public void checkLoginAndShowDetail(GetSaleDetailData.Content orderDetail) {
        if (LoginInfoUtil.shouldLogin(getContext())) {
            orderInfoView.setVisibility(GONE);
            loginView.setVisibility(VISIBLE);
        } else {
            showOrderDetail(orderDetail);
        }
    }

    /**
     * 展示订购内容
     */
    public void showOrderDetail(GetSaleDetailData.Content data) {
        // Login is hidden before order info is filled and shown, so the two views are not visible
        // together after this call.
        loginView.setVisibility(GONE);
        orderInfoView.setupWithDetailData(data);
        orderInfoView.showOrderInfo();
    }

    /**
     * 根据订购Id 展示订购详情
     */
    public void showOrderInfoBySaleId(String saleID) {
        // Login is hidden at once, but order info appears only when the sale detail response
        // reaches the handler.
        loginView.setVisibility(GONE);
        loadSaleDetail(saleID);
    }

    /**
     * 优先检查是否登陆 -> 展示 登录界面或订购信息
     *
     * @param saleID 用来查询订购详情
     */
    public void checkLoginAndShowOrder(String saleID) {
        // This uses the same login check as checkLoginAndShowDetail, but the order path here needs
        // a network round trip to look up the sale id.
        if (LoginInfoUtil.shouldLogin(getContext())) {
            orderInfoView.setVisibility(GONE);
            loginView.setVisibility(VISIBLE);
        } else {
            showOrderInfoBySaleId(saleID);
        }
    }

    public void setOnCloseListener(OnCloseListener mOnCloseListener) {
        orderInfoView.setOnCloseListenerListener(mOnCloseListener);
    }

    public void setOnConfirmBuyClickListener(OnConfirmBuyClickListener mOnConfirmBuyClickListener) {
        orderInfoView.setOnConfirmBuyClickListener(mOnConfirmBuyClickListener);
    }

    public void setOnPhoneInputCompleteListener(OnPhoneNumberInputCompleteListener l) {
        loginView.setOnPhoneInputCompleteListener(l);
    }

    public void setOnPhoneVerifiedListener(OnPhoneVerifiedListener l) {
        loginView.setOnPhoneVerifiedListener(l);
    }

    public void setOnUserInfoListener(OnUserInfoListener l) {
        // The listener is stored here rather than forwarded, because user info responses arrive
        // through this layout's own handler.
        this.userInfoListener = l;
    }

    public interface OnPhoneNumberInputCompleteListener {
        void onPhoneNumberInputComplete(String phoneNumber);
    }

    public interface OnPhoneNumberChangeListener {
        void onPhoneNumberChange();
    }

    public interface OnPhoneVerifiedListener {
        void onPhoneVerified(String phoneNumber, boolean success, String tips);
    }

    public interface OnConfirmBuyClickListener {
        void onConfirmBuyClick();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnUserInfoListener {
        void onUserInfo(boolean success, UserInfoData info);
    }

}
