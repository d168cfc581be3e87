/*
 * Client-side coordinator for a family of UPM server requests: each call builds a protocol object,
 * tags it with the caller's IUpmCallback and executes it on one AppBaseHandler that reports back
 * to this instance. Results arrive in onProtocolSucceed, onHttpFailed or onProtocolFailed.
 * Recovery steps run first: a re-login when the device ID is empty, when the response version is
 * "0" or when the HTTP status is 470/471, and a token renewal on result code 12. After that,
 * dispatchCallback or onProtocolFailed turns the model into the matching typed callback. Device
 * ID, token, user key, phone and profile values are cached in fields and persisted through
 * Preference. Login needs a device ID, so it registers the device first, and a successful
 * registration chains straight into login with the same callback.
 */
package com.zalveno.appbase.prj.upm.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.upm.model.AccountLoginData;
import com.zalveno.appbase.prj.upm.model.AccountRegisterData;
import com.zalveno.appbase.prj.upm.model.BuyGoodData;
import com.zalveno.appbase.prj.upm.model.CapitalAccountOverviewData;
import com.zalveno.appbase.prj.upm.model.ChangePasswordData;
import com.zalveno.appbase.prj.upm.model.CheckADFreeData;
import com.zalveno.appbase.prj.upm.model.CheckLoginStateData;
import com.zalveno.appbase.prj.upm.model.CheckOrderStateData;
import com.zalveno.appbase.prj.upm.model.CheckUserMarketingPlanData;
import com.zalveno.appbase.prj.upm.model.ConsumeQueryData;
import com.zalveno.appbase.prj.upm.model.EnquiryData;
import com.zalveno.appbase.prj.upm.model.LoginData;
import com.zalveno.appbase.prj.upm.model.MarketingPlanData;
import com.zalveno.appbase.prj.upm.model.ModelBase;
import com.zalveno.appbase.prj.upm.model.PlayMediaStateData;
import com.zalveno.appbase.prj.upm.model.PrePaymentData;
import com.zalveno.appbase.prj.upm.model.RechargeCardData;
import com.zalveno.appbase.prj.upm.model.RegisterData;
import com.zalveno.appbase.prj.upm.model.SyncAccountData;
import com.zalveno.appbase.prj.upm.model.TokenRenewData;
import com.zalveno.appbase.prj.upm.model.UserLoginData;
import com.zalveno.appbase.prj.upm.model.UserRegisterData;
import com.zalveno.appbase.prj.upm.model.VerifyCodeData;
import com.zalveno.appbase.prj.upm.protocol.AccountLogin;
import com.zalveno.appbase.prj.upm.protocol.AccountRegister;
import com.zalveno.appbase.prj.upm.protocol.BuyGood;
import com.zalveno.appbase.prj.upm.protocol.CapitalAccountOverview;
import com.zalveno.appbase.prj.upm.protocol.CheckADFree;
import com.zalveno.appbase.prj.upm.protocol.CheckLoginState;
import com.zalveno.appbase.prj.upm.protocol.CheckOrderState;
import com.zalveno.appbase.prj.upm.protocol.CheckUserMarketingPlan;
import com.zalveno.appbase.prj.upm.protocol.ConsumeQuery;
import com.zalveno.appbase.prj.upm.protocol.Enquiry;
import com.zalveno.appbase.prj.upm.protocol.GetAllMarketingPlan;
import com.zalveno.appbase.prj.upm.protocol.GetPartMarketingPlan;
import com.zalveno.appbase.prj.upm.protocol.IRequreDeviceId;
import com.zalveno.appbase.prj.upm.protocol.IRequreToken;
import com.zalveno.appbase.prj.upm.protocol.IRequreUserKey;
import com.zalveno.appbase.prj.upm.protocol.IUpmProtocolConfig;
import com.zalveno.appbase.prj.upm.protocol.Login;
import com.zalveno.appbase.prj.upm.protocol.PlayMediaState;
import com.zalveno.appbase.prj.upm.protocol.PrePayment;
import com.zalveno.appbase.prj.upm.protocol.ProtocolBase;
import com.zalveno.appbase.prj.upm.protocol.RechargeCard;
import com.zalveno.appbase.prj.upm.protocol.Register;
import com.zalveno.appbase.prj.upm.protocol.ResetPassword;
import com.zalveno.appbase.prj.upm.protocol.SyncAccount;
import com.zalveno.appbase.prj.upm.protocol.TokenRenew;
import com.zalveno.appbase.prj.upm.protocol.UserLogin;
import com.zalveno.appbase.prj.upm.protocol.UserRegister;
import com.zalveno.appbase.prj.upm.protocol.VerifyCode;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.appbase.utils.Preference;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * UPM客户端
 */
public class Upm implements IAppBaseCallback {


    /**
     * Receives the result of every request, one method per request type. The success flag comes
     * from the server result code in dispatchCallback, or is false when the request failed at
     * transport level and went through onProtocolFailed. canRetry and onExpiredToken also steer
     * automatic recovery: every retry path asks canRetry first, and onExpiredToken is consulted
     * only when an automatic token renewal has failed.
     */
    public interface IUpmCallback {
        /**
         * 设备登录的回调
         * @param success
         * @param encryptV
         * @param publicKey
         * @param code
         * @param description
         */
        public void onFinished(boolean success, String encryptV,String publicKey,int code,String description);


        /**
         * 设备注册接口回调
         * @param success
         * @param deviceId
         * @param code
         * @param description
         */
        public void onRegister(boolean success, String deviceId, int code, String description);

        /**
         * Called for SyncAccount results; by this point a successful response has already stored
         * its token and user key, and a failed one has cleared both to empty strings.
         */
        public void onSyncAccount(boolean success, SyncAccountData data);

        /**
         * 询价回调
         * @param success
         * @param data
         */
        public void onEnquiry(boolean success, EnquiryData data);

        /**
         * 询价回调
         * @param success
         * @param price 价格
         * @param planPath 用户模型路径
         * @param code 错误码
         * @param description 错误描述
         */
        @Deprecated
        public void onLegacyEnquiry(boolean success, double price,
                              String planPath, int code, String description);

        /**
         * Called for VerifyCode results; success means the model's code was 0, and this request
         * changes no stored state.
         */
        public void onVerifyCode(boolean success, VerifyCodeData data);

        /**
         * 用户注册回调
         * @param success
         * @param data 服务器返回数据
         */
        public void onUserRegister(boolean success, UserRegisterData data);

        /**
         * 用户登陆回调
         * @param success
         * @param data 服务器返回数据
         */
        public void onUserLogin(boolean success, UserLoginData data);

        /**
         * 查询用户登录状态函数的回调
         * @param success
         * @param data
         */
        public void onCheckLoginState(boolean success, CheckLoginStateData data);

        /**
         * 修改客户密码函数的回调
         * @param success
         * @param data
         */
        public void onResetPassword(boolean success, ChangePasswordData data);

        /**
         * 卡充值函数的回调
         * @param success
         * @param data
         */
        public void onRechargeCard(boolean success, RechargeCardData data);

        /**
         * 查询消费记录函数的回调
         * @param success
         * @param data
         */
        public void onConsumeQuery(boolean success, ConsumeQueryData data);

        /**
         * 获取客户资金账户总览函数的回调
         * @param success
         * @param data
         */
        public void onCapitalAccountOverview(boolean success, CapitalAccountOverviewData data);

        /**
         * 根据产品ID获得营销计划函数的回调
         * @param success
         * @param data
         */
        public void onPartMarketingPlan(boolean success, MarketingPlanData data);

        /**
         * 获得所有营销计划函数的回调
         * @param success
         * @param data
         */
        public void onAllMarketingPlan(boolean success, MarketingPlanData data);

        /**
         * 购买商品函数的回调
         * @param success
         * @param data
         */
        public void onBuyGood(boolean success, BuyGoodData data);

        /**
         * 查询订单状态函数的回调
         * @param success
         * @param data
         */
        public void onCheckOrderState(boolean success, CheckOrderStateData data);

        /**
         * 点播状态上报函数的回调
         * @param success
         * @param data
         */
        public void onPlayMediaState(boolean success, PlayMediaStateData data);

        /**
         * 查询用户营销计划状态函数的回调
         * @param success
         * @param data
         */
        public void onCheckUserMarketingPlan(boolean success,
                                             CheckUserMarketingPlanData data);

        /**
         * 用户令牌续期接口函数的回调
         * @param success
         * @param data
         */
        public void onTokenRenew(boolean success, TokenRenewData data);

        /**
         * 检查免广告状态的函数回调
         * @param success
         * @param data
         */
        public void onCheckADFree(boolean success, CheckADFreeData data);

        /**
         * 账户登录函数的回调
         * @param success
         * @param data
         */
        public void onAccountLogin(boolean success, AccountLoginData data);

        /**
         * 账户注册函数的回调
         * @param success
         * @param data
         */
        public void onAccountRegister(boolean success, AccountRegisterData data);

        /**
         * 预支付函数的回调
         * @param success
         * @param data
         */
        public void onPrePayment(boolean success,PrePaymentData data);
        
        /**
         * 令牌过期回调，如果复写，记得返回true
         */
        public boolean onExpiredToken(AppBaseHandler handler, IProtocol protocol);

        /**
         * 接口失败后是否允许重试(重新登录，重发请求等)。
         *
         * @return 是否允许重试. true - 允许重试， false - 不允许重试。
         */
        public boolean canRetry();
    }

    /**
     * No-op implementation of every callback, so callers override only what they need; it also
     * supplies a bounded retry budget and declines expired-token handling by default. The counter
     * lives in the instance, so one adapter passed through several requests and retries shares a
     * single budget across all of them.
     */
    public static class UpmCallbackAdapter implements IUpmCallback {
        // 限制重试次数，防止死循环
        private int retryCount = 3;


        @Override
        public void onFinished(boolean success, String encryptV, String publicKey, int code, String description) {

        }

        @Override
        public void onRegister(boolean success, String deviceId, int code,
                               String description) {

        }

        @Override
        public void onSyncAccount(boolean success, SyncAccountData data) {

        }

        @Override
        public void onEnquiry(boolean success, EnquiryData data) {

        }

        @Override
        @Deprecated
        public void onLegacyEnquiry(boolean success, double price,
                                    String planPath, int code, String description) {

        }

        @Override
        public void onVerifyCode(boolean success, VerifyCodeData data) {

        }

        @Override
        public void onUserRegister(boolean success, UserRegisterData data) {

        }

        @Override
        public void onUserLogin(boolean success, UserLoginData data) {

        }

        @Override
        public void onCheckLoginState(boolean success, CheckLoginStateData data) {

        }

        @Override
        public void onResetPassword(boolean success, ChangePasswordData data) {

        }

        @Override
        public void onRechargeCard(boolean success, RechargeCardData data) {

        }

        @Override
        public void onConsumeQuery(boolean success, ConsumeQueryData data) {

        }

        @Override
        public void onCapitalAccountOverview(boolean success,
                                             CapitalAccountOverviewData data) {

        }

        @Override
        public void onPartMarketingPlan(boolean success, MarketingPlanData data) {

        }

        @Override
        public void onAllMarketingPlan(boolean success, MarketingPlanData data) {

        }

        @Override
        public void onBuyGood(boolean success, BuyGoodData data) {


        }

        @Override
        public void onCheckOrderState(boolean success, CheckOrderStateData data) {

        }

        @Override
        public void onPlayMediaState(boolean success, PlayMediaStateData data) {

        }

        @Override
        public void onCheckUserMarketingPlan(boolean success,
                                             CheckUserMarketingPlanData data) {

        }

        @Override
        public void onTokenRenew(boolean success, TokenRenewData data) {
        }

        /**
         * Pre-decrement from 3 yields true, true, then false: at most two retries per adapter
         * instance, and every later call stays false as the counter keeps falling below zero.
         */
        @Override
        public boolean canRetry() {
            // 限制重试次数，防止死循环
            return --retryCount > 0;
        }

        /**
         * Returning false makes renewExpiredToken deliver the original response anyway, so the
         * caller sees the failure code in its normal typed callback.
         */
        @Override
        public boolean onExpiredToken(AppBaseHandler handler,
                                      IProtocol protocol) {
            Log.debug("Upm",
                    "handleExpiredToken's been ignored, client should check the onXXXX callbacks for expiration code 12. "
                            + protocol);
            return false;
        }

        @Override
        public void onCheckADFree(boolean success, CheckADFreeData data) {

        }

        @Override
        public void onAccountLogin(boolean success, AccountLoginData data) {

        }

        @Override
        public void onAccountRegister(boolean success, AccountRegisterData data) {

        }
        
        @Override
        public void onPrePayment(boolean success, PrePaymentData data) {

        }
    }

    /**
     * 上下文
     */
    private Context context;

    /**
     * 处理器
     */
    private AppBaseHandler handler;

    /**
     * 首选项
     */
    private Preference preference;

    /**
     * UPM的配置信息
     */
    private IUpmProtocolConfig config;

    /**
     * 应用注册时的平台KEY
     */
    private String appKey;

    /**
     * 产品ID
     */
    private String productId;

    /**
     * 渠道
     */
    private String channel;

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 令牌
     */
    private String token;

    /**
     * 电话号码
     */
    private String phone;

    /**
     * 用户主键
     */
    private String userKey;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * Only stores configuration; nothing is sent until login or another request method is called.
     */
    public Upm(Context context, IUpmProtocolConfig config, String appKey,
               String productId, String channel) {
        this.context = context;
        // The handler is built around this instance, which implements the IAppBaseCallback result
        // methods onProtocolSucceed, onHttpFailed and onProtocolFailed further down.
        this.handler = new AppBaseHandler(this);
        this.config = config;
        this.appKey = appKey;
        this.productId = productId;
        this.channel = channel;

        // Backs the persisted device ID, token, user key and profile values that the getters fall
        // back to.
        this.preference = new Preference(context);
    }

    /**
     * Returns the application's display label, or null when the package lookup fails; Register
     * sends it as the app name.
     */
    private String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        String label = null;
        try {
            label = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo
                    .loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return label;
    }

    /**
     * Returns the package versionName, or null when the package lookup fails; Register sends it as
     * the app version.
     */
    private String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String version = null;
        try {
            version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * First recovery check on a successful response. When a request other than Register or Login
     * comes back while no device ID is stored, it logs in (registering if needed) and re-executes
     * the original request. Returns true when it has taken over the response, so onProtocolSucceed
     * must not dispatch it. canRetry is evaluated last, so the budget is spent only when every
     * other condition already holds.
     */
    private boolean retryLoginForDeviceId(final IProtocol request) {
        // The callback travels with the request as its tag, set when the request was built; a null
        // tag disables this and every other retry path.
        final IUpmCallback callback = (IUpmCallback) ((Protocol) request)
                .getTag();
        if (!(request instanceof Register)
                && !(request instanceof Login)
                && TextUtils.isEmpty(getDeviceId()) && null != callback
                && callback.canRetry()) {
            Log.debug("Upm",
                    "we got empty deviceId, let's re-login to get the new deviceId. "
                            + request);
            // The re-login uses a fresh adapter with its own counter, so retries inside that login
            // do not spend the original callback's budget.
            login(new UpmCallbackAdapter() {
                @Override
                public void onFinished(boolean success, String encryptV,String publicKey,int code,String description) {
                    super.onFinished(success, encryptV,publicKey ,code , description);
                    if (success) {
                        // The request was built with the old, empty device ID, so it is patched
                        // before being sent again; requests that do not implement IRequreDeviceId
                        // are re-sent unchanged.
                        if (request instanceof IRequreDeviceId) {
                            ((IRequreDeviceId) request)
                                    .setDeviceId(getDeviceId());
                        }
                        Log.debug("Upm",
                                "auto re-login succeed, let's re-execute the protocol. "
                                        + request);
                        // Re-executing on the same handler routes the new response through
                        // onProtocolSucceed again, where all checks run afresh against a reduced
                        // retry budget.
                        request.execute(handler);
                    } else {
                        Log.error("Upm", "auto re-login failed! " + request);
                        // When re-login fails, the original response is delivered as it is, so the
                        // caller still gets its typed callback.
                        dispatchCallback(request);
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Second check, active only while encryption is enabled: a version field of "0" on the
     * response triggers a re-login to refresh the stored encrypt version and public key, then a
     * re-send. Register and Login are excluded because they are what this recovery itself sends,
     * and SyncAccount is excluded as well.
     */
    private boolean retryLoginForPublicKey(final IProtocol request) {
        final IUpmCallback callback = (IUpmCallback) ((Protocol) request)
                .getTag();
        if (!config.isEncryptionDisabled() && !(request instanceof Register)
                && !(request instanceof Login)
                && !(request instanceof SyncAccount)
                && "0".equals(((ProtocolBase) request).getVersion())
                && null != callback && callback.canRetry()) {
            Log.debug("Upm",
                    "we got V==0 from server, let's re-login to get the new public key. "
                            + request);
            // dispatchCallback's Login branch stores the new encrypt version and public key before
            // this adapter's onFinished is called.
            login(new UpmCallbackAdapter() {
                @Override
                public void onFinished(boolean success, String encryptV,String publicKey,int code,String description) {
                    super.onFinished(success,encryptV,publicKey,code,description);
                    if (success) {
                        if (request instanceof IRequreDeviceId) {
                            ((IRequreDeviceId) request)
                                    .setDeviceId(getDeviceId());
                        }
                        Log.debug("Upm",
                                "auto re-login succeed, let's re-execute the protocol. "
                                        + request);
                        request.execute(handler);
                    } else {
                        Log.error("Upm", "auto re-login failed! " + request);
                        dispatchCallback(request);
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Third check: result code 12 is treated as an expired token. It renews the token through a
     * fresh adapter, copies the new user key and token into the request and re-sends it.
     * TokenRenew itself is excluded, so a renewal answered with 12 cannot start another renewal.
     */
    private boolean renewExpiredToken(final IProtocol request) {
        final IUpmCallback callback = (IUpmCallback) ((Protocol) request)
                .getTag();
        if (((ModelBase) request.getModel()).getCode() == 12
                && !(request instanceof TokenRenew) && null != callback && callback.canRetry()) {
            Log.debug("Upm", "we got expired token, let's renew it. " + request);
            renewToken(new UpmCallbackAdapter() {
                @Override
                public void onTokenRenew(boolean success, TokenRenewData data) {
                    // Success here also covers code 120, which dispatchCallback reports as success
                    // for TokenRenew without storing anything; the request then receives the token
                    // and user key already cached.
                    if (success) {
                        if (request instanceof IRequreUserKey) {
                            ((IRequreUserKey) request).setUserKey(getUserKey());
                        }
                        if (request instanceof IRequreToken) {
                            ((IRequreToken) request).setToken(getToken());
                        }
                        Log.debug("Upm",
                                "auto-renew succeed, let's re-execute the protocol. "
                                        + request);
                        request.execute(handler);
                    } else {
                        // A true result from onExpiredToken means the caller handled the expiry
                        // itself, and the original response is then dropped.
                        Log.error("Upm", "auto-renew failed! " + request);
                        if (callback != null) {
                            // 如果onExpiredToken返回false，依然dispatchCallback。
                            if (!callback.onExpiredToken(handler, request)) {
                                dispatchCallback(request);
                            }
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Recovery for HTTP status 470 and 471, which onHttpFailed labels as encryption errors: it
     * logs in again to refresh the public key and re-sends the request. Unlike the success-path
     * checks, a failed re-login ends in onProtocolFailed, the same outcome the request would have
     * had without the retry.
     */
    private boolean retryLoginOnCryptError(final IProtocol request) {
        final IUpmCallback callback = (IUpmCallback) ((Protocol) request)
                .getTag();
        if (!(request instanceof Register)
                && !(request instanceof Login)
                && (470 == request.statusCode() || 471 == request.statusCode())
                && null != callback && callback.canRetry()) {
            Log.debug("Upm", "we got " + request.statusCode()
                    + " from server, let's re-login to get the new public key. " + request);
            login(new UpmCallbackAdapter() {
                @Override
                public void onFinished(boolean success, String encryptV,String publicKey,int code,String description) {
                    super.onFinished(success,encryptV,publicKey,code,description);
                    if (success) {
                        if (request instanceof IRequreDeviceId) {
                            ((IRequreDeviceId) request)
                                    .setDeviceId(getDeviceId());
                        }
                        Log.debug("Upm",
                                "auto re-login succeed, let's re-execute the protocol. "
                                        + request);
                        request.execute(handler);
                    } else {
                        Log.error("Upm", "auto re-login failed! " + request);
                        onProtocolFailed(request);
                    }
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Turns a completed response into state updates and one typed callback, choosing the branch by
     * request class. Success is normally result code 0. The exceptions are Register (0 or 130),
     * PrePayment (0 or 519) and TokenRenew, where 120 is also reported as success. A request of
     * any class not listed here gets no callback at all.
     */
    private void dispatchCallback(IProtocol request) {
        IUpmCallback callback = (IUpmCallback) ((Protocol) request)
                .getTag();
        if (request instanceof Register) {
            RegisterData data = (RegisterData) request.getModel();
            // 返回码为0或130时，使用返回的设备ID去登录
            boolean hasSucceed = data.getCode() == 0 ||
                    data.getCode() == 130;
            // A rejected registration clears the device ID, so the next login registers again.
            if (!hasSucceed) {
                setDeviceId("");
            } else {
                setDeviceId(data.getDeviceId());
                // An accepted code still counts as failure when no device ID comes back, because
                // login cannot proceed without one.
                if (TextUtils.isEmpty(getDeviceId())) {
                    Log.error("Upm", "RegisterData.getDeviceId() is Empty!");
                    setDeviceId("");
                    hasSucceed = false;
                }
            }

            if (hasSucceed) {
                if (null != callback) {
                    callback.onRegister(true, getDeviceId(), data.getCode(),
                            data.getDescription());
                }
                // Registration is only the first step of login. The same callback is handed on, so
                // the caller sees onRegister now and onFinished later, from the Login response.
                login(callback);
                return;
            }

            if (null == callback) {
                return;
            }

            // The device ID is empty at this point, so login(callback) starts another
            // registration. With UpmCallbackAdapter's counter of 3 this allows three register
            // attempts in total before onRegister and onFinished report failure.
            if (callback.canRetry()) {
                Log.debug("Upm", "register failed, let's try register one more time.");
                login(callback);
            } else {
                callback.onRegister(false, getDeviceId(), data.getCode(),
                        data.getDescription());
                callback.onFinished(false, null, null, data.getCode(), data.getDescription());
            }
        } else if (request instanceof Login) {
            LoginData data = (LoginData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (hasSucceed) {
                // Only a successful login replaces the stored encrypt version and public key.
                // Failure wipes them together with the device ID, so the next login re-registers
                // the device.
                ProtocolBase.saveEncryptVersion(context, data.getEncryptV());
                ProtocolBase.savePublicKey(context, data.getPublicKey());
            } else {
                ProtocolBase.saveEncryptVersion(context, "");
                ProtocolBase.savePublicKey(context, "");
                this.setDeviceId("");
            }

            if (null == callback) {
                return;
            }
            // Same retry pattern as Register, but the failed login has just cleared the device ID,
            // so the retry goes through registration again.
            if (!hasSucceed && callback.canRetry()) {
                Log.debug("Upm", "login failed, let's try login one more time.");
                login(callback); //登录失败时重试
            } else {
                callback.onFinished(hasSucceed,data.getEncryptV(),data.getPublicKey(),data.getCode(),data.getDescription());
            }

        } else if (request instanceof Enquiry) {
            EnquiryData data = (EnquiryData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                // Both the deprecated and the current enquiry callbacks fire for every response;
                // the legacy one receives the plan ID as its planPath argument.
                callback.onLegacyEnquiry(hasSucceed, data.getPrice(),
                        data.getPlanId(), data.getCode(), data.getDescription());
                callback.onEnquiry(hasSucceed, data);
            }
        } else if (request instanceof UserRegister) {
            UserRegisterData data = (UserRegisterData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);

            // Failure clears token, user key and userId instead of keeping the previous session,
            // so a rejected registration leaves the client without a user session.
            setToken(hasSucceed ? data.getToken() : "");
            setUserKey(hasSucceed ? data.getUserKey() : "");
            userId = hasSucceed ? data.getExpireTime() : "";
            if (hasSucceed) {
                // Phone and password are taken from the request, not the response, and are
                // persisted only after the server accepts them.
                UserRegister me = (UserRegister) request;
                setPhone(me.getPhone());
                setPassword(me.getPasswd());
                setUid("");
            }

            if (null != callback) {
                callback.onUserRegister(hasSucceed, data);
            }
        } else if (request instanceof UserLogin) {
            UserLoginData data = (UserLoginData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);

            // Same session handling as UserRegister. A phone login also blanks the stored username
            // and message code, values that the CheckLoginState branch fills in.
            setToken(hasSucceed ? data.getToken() : "");
            setUserKey(hasSucceed ? data.getUserKey() : "");
            userId = hasSucceed ? data.getExpireTime() : "";
            if (hasSucceed) {
                UserLogin me = (UserLogin) request;
                setPhone(me.getPhone());
                setPassword(me.getPasswd());
                setUid("");
                setUsername("");
                setMessageCode("");
            }
            if (null != callback) {
                callback.onUserLogin(hasSucceed, data);
            }
        } else if (request instanceof VerifyCode) {
            VerifyCodeData data = (VerifyCodeData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onVerifyCode(hasSucceed, data);
            }
        } else if (request instanceof CheckLoginState) {
            CheckLoginStateData data = (CheckLoginStateData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);

            setToken(hasSucceed ? data.getToken() : "");
            setUserKey(hasSucceed ? data.getUserKey() : "");
            userId = hasSucceed ? data.getExpireTime() : "";
            // Username is blanked on every response and refilled only when the server sends a
            // non-empty one, so a missing name never leaves an older user's name in place.
            setUsername("");
            if (hasSucceed) {
                // A successful check replaces the phone identity with the request's uid and
                // protocol code.
                setPhone("");
                CheckLoginState me = (CheckLoginState) request;
                setUid(me.getUid());
                setMessageCode(me.getProtocolCode());
                if (!TextUtils.isEmpty(data.getUserName()))
                    setUsername(data.getUserName());
            }
            if (null != callback) {
                callback.onCheckLoginState(hasSucceed, data);
            }
        } else if (request instanceof ResetPassword) {
            ChangePasswordData data = (ChangePasswordData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            // The new password is persisted only when the change is accepted; on failure the
            // stored one is kept.
            if (hasSucceed) {
                ResetPassword me = (ResetPassword) request;
                setPassword(me.getNewPassword());
            }
            if (null != callback) {
                callback.onResetPassword(hasSucceed, data);
            }
        } else if (request instanceof RechargeCard) {
            RechargeCardData data = (RechargeCardData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onRechargeCard(hasSucceed, data);
            }
        } else if (request instanceof ConsumeQuery) {
            ConsumeQueryData data = (ConsumeQueryData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onConsumeQuery(hasSucceed, data);
            }
        } else if (request instanceof CapitalAccountOverview) {
            CapitalAccountOverviewData data = (CapitalAccountOverviewData) request
                    .getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onCapitalAccountOverview(hasSucceed, data);
            }
        } else if (request instanceof GetPartMarketingPlan) {
            MarketingPlanData data = (MarketingPlanData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onPartMarketingPlan(hasSucceed, data);
            }
        } else if (request instanceof GetAllMarketingPlan) {
            MarketingPlanData data = (MarketingPlanData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onAllMarketingPlan(hasSucceed, data);
            }
        } else if (request instanceof BuyGood) {
            BuyGoodData data = (BuyGoodData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onBuyGood(hasSucceed, data);
            }
        } else if (request instanceof CheckOrderState) {
            CheckOrderStateData data = (CheckOrderStateData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onCheckOrderState(hasSucceed, data);
            }
        } else if (request instanceof PlayMediaState) {
            PlayMediaStateData data = (PlayMediaStateData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onPlayMediaState(hasSucceed, data);
            }
        } else if (request instanceof CheckUserMarketingPlan) {
            CheckUserMarketingPlanData data = (CheckUserMarketingPlanData) request
                    .getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onCheckUserMarketingPlan(hasSucceed, data);
            }
        } else if (request instanceof TokenRenew) {
            TokenRenewData data = (TokenRenewData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            // Only code 0 carries a new token and user key; 120 is reported as success but leaves
            // the cached values as they were.
            if (hasSucceed) {
                setToken(data.getToken());
                setUserKey(data.getUserKey());
            }
            // 返回码120也按成功回调
            boolean isTokenExpired = ((120 == data.getCode()));
            if (null != callback) {
                callback.onTokenRenew(hasSucceed || isTokenExpired, data);
            }

        } else if (request instanceof CheckADFree) {
            CheckADFreeData data = (CheckADFreeData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onCheckADFree(hasSucceed, data);
            }
        } else if (request instanceof AccountLogin) {
            AccountLoginData data = (AccountLoginData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onAccountLogin(hasSucceed, data);
            }
        } else if (request instanceof AccountRegister) {
            AccountRegisterData data = (AccountRegisterData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);
            if (null != callback) {
                callback.onAccountRegister(hasSucceed, data);
            }
        } else if (request instanceof SyncAccount) {
            SyncAccountData data = (SyncAccountData) request.getModel();
            boolean hasSucceed = (data.getCode() == 0);

            // Unlike the user login branches, SyncAccount updates only token and user key and
            // leaves userId and profile values untouched.
            setToken(hasSucceed ? data.getToken() : "");
            setUserKey(hasSucceed ? data.getUserKey() : "");
            if (null != callback) {
                callback.onSyncAccount(hasSucceed, data);
            }
        } else if (request instanceof PrePayment) {
            PrePaymentData data = (PrePaymentData)request.getModel();
            // Code 519 counts as success for prepayment, alongside 0.
            boolean hasSucceed = data.getCode() == 0 || 519 == data.getCode();
            if(null != callback) {
                callback.onPrePayment(hasSucceed,data);
            }
        }
    }

    /**
     * Collects device and app details into a Register request tagged with the caller's callback.
     * Its response lands in dispatchCallback's Register branch, which then starts the actual
     * login.
     */
    @SuppressLint("NewApi")
    private void registerDevice(IUpmCallback callback) {
        Register register = new Register(context, config);
        register.setDevice(Build.DEVICE);
        // Total RAM in kB read from /proc/meminfo, or 0 when it cannot be read.
        register.setMemSize(getTotalMemory());
        register.setChip(Build.BOARD);
        register.setWifiMac(productId);
        register.setEth0Mac(channel);
        register.setCpuSerial(Build.CPU_ABI);
        register.setAndroidVersion(Build.VERSION.RELEASE);
        register.setAppName(getAppLabel(context));
        register.setAppVersion(getAppVersion(context));
        register.setManufacturer(Build.MANUFACTURER);
        register.setRegisterIp(NetUtils.getIpAddress(true));
        register.setTag(callback);
        register.execute(handler);
    }

    /**
     * 获得RAM总内存
     */
    private long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine = null;
        long initial_memory = 0;

        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            reader = new BufferedReader(fileReader, 8);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally whether or not readLine succeeded; it is still null
            // when opening the file failed.
            try {
                if (null != reader)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // For a first line such as "MemTotal:  2048000 kB" this yields 2048000; a read failure
        // leaves firstLine null and the result 0.
        if (firstLine != null)
            initial_memory = getMemSize(firstLine);
        return initial_memory;
    }

    /**
     * 获取内存的kB数量
     */
    private long getMemSize(String memoryAndInitial) {
        long initial_memory = 0;

        // Parses the text between the first ':' and the first 'k'. If either character is missing
        // or 'k' comes first, the guard fails and 0 is returned. A non-numeric or out-of-int-range
        // middle throws NumberFormatException, which getTotalMemory does not catch.
        int start = memoryAndInitial.indexOf(':');
        int end = memoryAndInitial.indexOf('k');
        if (start >= 0 && start < end)// 防止java.lang.StringIndexOutOfBoundsException
            initial_memory = Integer.parseInt(memoryAndInitial.substring(
                    start + 1, end).trim());
        return initial_memory;
    }

    /**
     * Writes to both the preference and the field; getDeviceId reloads from the preference only
     * while the field is empty.
     */
    private void setDeviceId(String deviceId) {
        preference.putString("KEY_DEVICE_ID", deviceId);
        this.deviceId = deviceId;
    }

    /**
     * Password and uid are only persisted; this class keeps no field for them.
     */
    private void setPassword(String password) {
        preference.putString("KEY_PASSWORD", password);
    }

    private void setUid(String uid) {
        preference.putString("KEY_UID", uid);
    }

    /**
     * Runs the recovery checks in a fixed order and stops at the first one that takes over the
     * response: missing device ID, stale public key, then expired token. Only when none applies
     * does the response reach dispatchCallback. With the device-ID check first, an empty ID is
     * repaired by re-login before a token renewal, which also sends the device ID, is attempted.
     */
    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (retryLoginForDeviceId(protocol))
            return;
        if (retryLoginForPublicKey(protocol))
            return;
        if (renewExpiredToken(protocol))
            return;
        dispatchCallback(protocol);
    }

    /**
     * 获得设备ID
     */
    public String getDeviceId() {
        // A null or empty field falls back to the stored value. Because setDeviceId writes both, a
        // cleared ID reads back as empty rather than as an older one.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = preference.getString("KEY_DEVICE_ID");
        }

        return deviceId;
    }

    /**
     * 获得令牌
     */
    public String getToken() {
        // Same lazy load as the device ID; setToken("") clears both copies, so a cleared token
        // stays empty.
        if (TextUtils.isEmpty(token)) {
            token = preference.getString("KEY_TOKEN");
        }

        return token;
    }

    /**
     * 获得用户主键
     */
    public String getUserKey() {
        // Same lazy load; a user key cleared by a failed login reads back as empty.
        if (TextUtils.isEmpty(userKey)) {
            userKey = preference.getString("KEY_USERKEY");
        }

        return userKey;
    }

    /**
     * 用户登录
     *
     * @param callback 接口回调，详见{@link IUpmCallback}
     */
    @SuppressLint("NewApi")
    public void login(IUpmCallback callback) {
        // Without a device ID there is nothing to log in with, so the device is registered first;
        // the Register response then calls login again with the same callback.
        if (TextUtils.isEmpty(getDeviceId())) {
            registerDevice(callback);
            return;
        }
        // Sends the device ID and app key; the result is stored and reported in dispatchCallback's
        // Login branch.
        Login login = new Login(context, config);
        login.setDeviceId(getDeviceId());
        login.setMac(appKey);
        login.setTag(callback);
        login.execute(handler);
    }

    /**
     * 用户令牌续期
     *
     * @param callback 接口回调，详见{@link IUpmCallback}
     */
    public void renewToken(IUpmCallback callback) {
        // Sends the current device ID, token and user key. On code 0, dispatchCallback stores the
        // returned token and user key. renewExpiredToken calls this automatically when a response
        // carries code 12.
        TokenRenew me = new TokenRenew(context, config);
        me.setTag(callback);
        me.setDeviceId(getDeviceId());
        me.setToken(getToken());
        me.setUserKey(getUserKey());
        me.execute(handler);
    }

    /**
     * Message code, like username, is only persisted, with no in-memory copy.
     */
    public void setMessageCode(String messageCode) {
        preference.putString("KEY_MESSAGE_CODE", messageCode);
    }

    /**
     * Phone is kept in both the field and the preference.
     */
    public void setPhone(String phone) {
        preference.putString("KEY_PHONE", phone);
        this.phone = phone;
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // The status label only feeds the log line. Behaviour depends solely on whether
        // retryLoginOnCryptError takes over (470 or 471 with retries left) or the request is
        // reported through onProtocolFailed.
        String info = null;
        switch (protocol.statusCode()) {
            case 470:
                info = "CRYPT_FAIL";
                break;
            case 450:
                info = "MISS_REQUIRED_ATTR";
                break;
            case 451:
                info = "INVALID_REQUIRED_ATTR";
                break;
            case 452:
                info = "UNKNOWN_CONTENT_TYPE";
                break;
            case 453:
                info = "EMPTY_CONTENT";
                break;
            case 471:
                info = "NOT_ALLOW_NOT_CRYPT_CONTENT";
                break;
            default:
                info = "UNKNOWN ERROR";
                break;
        }
        Log.error("Upm", "onHttpFailed: " + protocol.statusCode() + " "
                + info + " " + protocol);
        if (retryLoginOnCryptError(protocol))
            return;
        onProtocolFailed(protocol);
    }

    /**
     * An empty string clears the token in both places, which is how failed user logins end a
     * session.
     */
    public void setToken(String token) {
        preference.putString("KEY_TOKEN", token);
        this.token = token;
    }

    /**
     * Written through to the preference and the field, so getUserKey returns the same value after
     * a restart.
     */
    public void setUserKey(String userKey) {
        preference.putString("KEY_USERKEY", userKey);
        this.userKey = userKey;
    }

    /**
     * Reports a request that produced no usable response: every branch passes success=false along
     * with the request's model as it stands. Without a callback nothing happens, and unlisted
     * request classes are ignored. Unlike the failure branches of dispatchCallback, no stored
     * state changes here.
     */
    @Override
    public void onProtocolFailed(IProtocol request) {
        IUpmCallback callback = (IUpmCallback) ((Protocol) request)
                .getTag();
        if (null == callback) {
            return;
        }
        if (request instanceof Enquiry) {
            // The legacy enquiry callback gets fixed placeholders: price 0, an empty plan path,
            // code -1 and a null description.
            callback.onLegacyEnquiry(false, 0, "", -1, null);
            callback.onEnquiry(false, (EnquiryData) request.getModel());
        } else if (request instanceof Login || request instanceof Register) {
            // Login and Register both end in onFinished with code -1, so a caller of login gets
            // the same failure signal whichever step failed.
            callback.onFinished(false,null,null,-1,null);
        } else if (request instanceof UserRegister) {
            callback.onUserRegister(false, (UserRegisterData) request
                    .getModel());
        } else if (request instanceof UserLogin) {
            callback.onUserLogin(false, (UserLoginData) request.getModel());
        } else if (request instanceof VerifyCode) {
            callback.onVerifyCode(false, (VerifyCodeData) request.getModel());
        } else if (request instanceof CheckLoginState) {
            callback.onCheckLoginState(false,
                    (CheckLoginStateData) request.getModel());
        } else if (request instanceof RechargeCard) {
            callback.onRechargeCard(false, (RechargeCardData) request.getModel());
        } else if (request instanceof ConsumeQuery) {
            callback.onConsumeQuery(false, (ConsumeQueryData) request.getModel());
        } else if (request instanceof CapitalAccountOverview) {
            callback.onCapitalAccountOverview(false,
                    (CapitalAccountOverviewData) request.getModel());
        } else if (request instanceof GetPartMarketingPlan) {
            callback.onPartMarketingPlan(false, (MarketingPlanData) request
                    .getModel());
        } else if (request instanceof GetAllMarketingPlan) {
            callback.onAllMarketingPlan(false, (MarketingPlanData) request
                    .getModel());
        } else if (request instanceof BuyGood) {
            callback.onBuyGood(false, (BuyGoodData) request.getModel());
        } else if (request instanceof CheckOrderState) {
            callback.onCheckOrderState(false,
                    (CheckOrderStateData) request.getModel());
        } else if (request instanceof PlayMediaState) {
            callback.onPlayMediaState(false,
                    (PlayMediaStateData) request.getModel());
        } else if (request instanceof CheckUserMarketingPlan) {
            callback.onCheckUserMarketingPlan(false,
                    (CheckUserMarketingPlanData) request.getModel());
        } else if (request instanceof TokenRenew) {
            callback.onTokenRenew(false, (TokenRenewData) request.getModel());
        } else if (request instanceof ResetPassword) {
            callback.onResetPassword(false, (ChangePasswordData) request.getModel());
        } else if (request instanceof CheckADFree) {
            callback.onCheckADFree(false, (CheckADFreeData) request
                    .getModel());
        } else if (request instanceof AccountLogin) {
            callback.onAccountLogin(false, (AccountLoginData) request.getModel());
        } else if (request instanceof AccountRegister) {
            callback.onAccountRegister(false,
                    (AccountRegisterData) request.getModel());
        } else if (request instanceof SyncAccount) {
            callback.onSyncAccount(false, (SyncAccountData) request.getModel());
        } else if (request instanceof PrePayment) {
            callback.onPrePayment(false, (PrePaymentData) request.getModel());
        }
    }

    /**
     * Blanked by the UserLogin branch and refilled by CheckLoginState when the server returns a
     * non-empty name.
     */
    public void setUsername(String username) {
        preference.putString("KEY_USERNAME", username);
    }

}
