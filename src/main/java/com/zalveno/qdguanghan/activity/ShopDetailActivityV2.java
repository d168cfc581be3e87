/*
 * Shows one product's sale details on a focus-driven page. onCreate reads the "contentid" extra,
 * builds the views and two popups, then sends a GetSaleDetail request whose result comes back
 * through onProtocolSucceed via the AppBaseHandler. On success, bindSaleDetail fills price,
 * seller, stock, promotion and pay buttons, and bindPreview fills the media preview; then the
 * progress layout is swapped for the content. The content field that bindSaleDetail stores is
 * shared by the pay, login, favorite and full-screen paths, whose listeners are set only after the
 * load. Favorite state is kept by HFRecordManager under the "favorite" type and is read again on
 * each resume.
 */
package com.zalveno.qdguanghan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.baidu.model.LocationData;
import com.zalveno.appbase.prj.baidu.protocol.LocationProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content.ChangePrice;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content.PromotionSale;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData.Content.PayType;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.ui.AutoSplitTextView;
import com.zalveno.qdguanghan.ui.DetailButtonView;
import com.zalveno.qdguanghan.ui.LoginAndOrderInfoLayout;
import com.zalveno.qdguanghan.ui.PreView;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.FocusRelativeLayout;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.BylReport;
import com.zalveno.utils.OfflineHelper;
import com.zalveno.utils.TongJi;

import java.util.Date;

//商品详情
public class ShopDetailActivityV2 extends ActivityBase implements IAppBaseCallback {
    /**
     * Timed analytics event created in onCreate, started in every onResume and ended in every
     * onPause, so each visible stretch of the page is timed separately.
     */
    private TongJi.LongEvent openDetailEvent;
    /**
     * Set once in onCreate; every onPause reports the span from this time to the pause, so after a
     * resume the span still starts at creation.
     */
    private Date openTime;
    private FrameLayout rootLayout;
    private RelativeLayout contentLayout;
    private LinearLayout progressLayout;
    private FocusRelativeLayout leftLayout;

    private AutoSplitTextView titleView;
    private TextView priceTypeView;
    private TextView priceNoView;
    private View referenceLayout;
    private TextView referencePriceView;
    private RecyclingNetworkImageView changePriceImage;
    private TextView providerNameView;
    private TextView providerNoView;
    private TextView providerToView;
    private TextView stockView;
    private TextView salesVolumeView;
    private TextView otherLayoutView;

    private LinearLayout promotionLayout;
    private TextView preferentialInfoView;
    private RecyclingNetworkImageView promotionIconImage;

    private DetailButtonView qrPayButton;
    private DetailButtonView phonePayButton;
    private DetailButtonView favoriteButton;

    private PreView previewView;

    private PopupWindow loginPopup;
    private LoginAndOrderInfoLayout loginAndOrderInfoLayout;

    private PopupWindow qrCodePopup;
    private ImageView qrCodeImage;
    private TextView qrCodeHintView;
    private ProgressBar qrCodeProgress;

    private AppBaseHandler appBaseHandler;
    private GetSaleDetail saleDetailProtocol;

    /**
     * Stays null until the detail request succeeds; onPause and onResume test it before reading
     * content.
     */
    private GetSaleDetailData saleDetailData;
    /**
     * Set by bindSaleDetail and read by the login popup, the order detail and the full-screen
     * callback.
     */
    private GetSaleDetailData.Content content;
    private String contentId;

    /**
     * In-memory copy of whether this content is in the "favorite" records; bindSaleDetail and
     * onResume reload it from the store, and onFavoriteClick flips it.
     */
    private boolean isFavorite = false;

    private LocationProtocol locationProtocol;
    private int locationRetryCount = 2;

    /**
     * Views are bound before the request is sent because the response callback writes straight
     * into them, and the popups later anchor on rootLayout.
     */
    private void initViewsAndLoad(String contentId) {
        initRootViews();
        initDetailViews();
        initPreview();
        initLoginPopup();
        initQrCodePopup();
        requestSaleDetail(contentId);
    }

    private void initDetailViews() {
        leftLayout = (FocusRelativeLayout) findViewById(R.id.left_layout);
        leftLayout.setFocusScale(1.02f, 1.02f);
        leftLayout.setFocusHighlightDrawable(R.drawable.transparent);
        titleView = (AutoSplitTextView) findViewById(R.id.title);
        priceTypeView = (TextView) findViewById(R.id.price_type);
        priceNoView = (TextView) findViewById(R.id.price_no);
        referenceLayout = findViewById(R.id.reference_layout);
        referencePriceView = (TextView) findViewById(R.id.reference_price);
        changePriceImage = (RecyclingNetworkImageView) findViewById(R.id.change_price);
        providerNameView = (TextView) findViewById(R.id.provider_name);
        providerNoView = (TextView) findViewById(R.id.provider_no);
        providerToView = (TextView) findViewById(R.id.provider_to);
        stockView = (TextView) findViewById(R.id.detail_stock_tv);
        salesVolumeView = (TextView) findViewById(R.id.detail_sales_volumes_tv);
        otherLayoutView = (TextView) findViewById(R.id.other_layout);
        promotionLayout = (LinearLayout) findViewById(R.id.detail_promotion_linLay);
        preferentialInfoView = (TextView) findViewById(R.id.detail_preferential_information_tv);
        promotionIconImage = (RecyclingNetworkImageView) findViewById(R.id.detail_promotion_icon_imgV);

        qrPayButton = (DetailButtonView) findViewById(R.id.button_pay_qrcode);
        qrPayButton.setIconView(R.drawable.newui_qrbuy);
        qrPayButton.setNameView(getString(R.string.buy_by_qrcode));
        phonePayButton = (DetailButtonView) findViewById(R.id.button_pay_phone);
        phonePayButton.setIconView(R.drawable.newui_phone);
        phonePayButton.setNameView(getString(R.string.one_key_shopping));

        favoriteButton = (DetailButtonView) findViewById(R.id.button_favorite);
        favoriteButton.setIconView(R.drawable.shopping_cart_icon);
        favoriteButton.setNameView(getString(R.string.add_to_favorite));
        //江苏移动，没有收藏
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_JSYD) {
            // bindSaleDetail and onResume also skip the favorite wiring for this channel, so the
            // hidden button gets no click listener.
            favoriteButton.setVisibility(View.GONE);
        }

        // setFlags replaces the paint's whole flag set with strike-through, so the reference price
        // is drawn crossed out.
        referencePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void initLoginPopup() {
        // Inflated with no parent; the popup's size comes from the PopupWindow constructor:
        // wrap-content wide and full height, shown later as a side panel.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popup_login_and_order_info, null, false);
        loginAndOrderInfoLayout = (LoginAndOrderInfoLayout) contentView.findViewById(R.id.shop_detail_login_and_order_info);
        loginAndOrderInfoLayout.setOnPhoneInputCompleteListener(phone -> onPhoneInputComplete(phone));
        loginAndOrderInfoLayout.setOnConfirmBuyClickListener(() -> onConfirmBuy());
        loginAndOrderInfoLayout.setOnPhoneVerifiedListener((phone, success, resp) -> onPhoneVerified(phone, success, resp));
        loginAndOrderInfoLayout.setOnCloseListener(() -> dismissLoginPopup());
        // The four listeners connect the panel's phone entry, verification, buy confirmation and
        // close actions to this activity's handlers.
        loginPopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout is
        // visible.
        loginPopup.setBackgroundDrawable(new ColorDrawable(0));
        loginPopup.setAnimationStyle(R.style.PopupFadeAnimation);
        loginPopup.setOutsideTouchable(false);
        loginPopup.setClippingEnabled(false);
        // A focusable popup takes key and D-pad input away from the activity while it is shown.
        loginPopup.setFocusable(true);
    }

    private void initQrCodePopup() {
        View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_popup_qrcode, null, false);
        // Set up the same way as the login popup; the image, hint and progress views are kept so
        // showQrCodePopup can update them each time.
        qrCodePopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        qrCodePopup.setBackgroundDrawable(new ColorDrawable(0));
        qrCodePopup.setAnimationStyle(R.style.PopupFadeAnimation);
        qrCodePopup.setOutsideTouchable(false);
        qrCodePopup.setClippingEnabled(false);
        qrCodePopup.setFocusable(true);
        qrCodeImage = (ImageView) contentView.findViewById(R.id.shop_detail_qrCode_img);
        qrCodeHintView = (TextView) contentView.findViewById(R.id.shop_detail_qrCode_hint_tv);
        qrCodeProgress = (ProgressBar) contentView.findViewById(R.id.shop_detail_qrCode_progress);
    }

    private void initPreview() {
        previewView = (PreView) findViewById(R.id.preview_layout);
    }

    private void initRootViews() {
        rootLayout = (FrameLayout) findViewById(R.id.root);
        contentLayout = (RelativeLayout) findViewById(R.id.shop_detail_content);
        progressLayout = (LinearLayout) findViewById(R.id.shop_detail_progress);
    }

    /**
     * The phone number is not used; this only logs an analytics event.
     */
    private void onPhoneInputComplete(String phone) {
        TongJi.onEvent(getBaseContext(), "inputMobileNoFromDetail");
    }

    /**
     * Only logs an analytics event here.
     */
    private void onConfirmBuy() {
        TongJi.onEvent(getBaseContext(), "BuySuccessFromDetail");
    }

    /**
     * Shows the order detail for the loaded content only after a successful verification; on
     * failure nothing changes here, and the raw response text is not used.
     */
    private void onPhoneVerified(String phone, boolean verified, String dataJson) {
        if (verified) {
            loginAndOrderInfoLayout.showOrderDetail(content);
        }
    }

    private void dismissLoginPopup() {
        loginPopup.dismiss();
    }

    /**
     * Positive button of the favorite dialog: the dialog is dismissed first so it is not left on
     * screen under the login panel.
     */
    private void onOneKeyShoppingConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        showLoginPopup();
    }

    /**
     * Static because it needs no activity state; it only closes the dialog.
     */
    private static void onContinueShoppingClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The clicked view is not used; the pay type and content were captured when bindSaleDetail set
     * the listener.
     */
    private void onQrPayClick(PayType payType, GetSaleDetailData.Content content, View v) {
        showQrCodePopup(payType, content);
        TongJi.onEvent(getBaseContext(), "displayQRCode", content.getContentName(), content.getContentId());
    }

    private void onPhonePayClick(View v) {
        showLoginPopup();
        TongJi.onEvent(getBaseContext(), "clickBuyFromDetail");
    }

    /**
     * Toggle between adding and removing the record built from the current content with type
     * "favorite". Example: with isFavorite false, the first click relabels to "has favorite",
     * saves, sets the flag and shows the dialog; a second click relabels back, removes the record
     * and clears the flag. The dialog appears only when adding.
     */
    private void onFavoriteClick(GetSaleDetailData.Content content, View v) {
        HFRecordContent newContent = HFRecordContent.fromSaleDetail("favorite", content);
        if (isFavorite) {
            favoriteButton.setNameView(R.string.hf_button_favorite);
            HFRecordManager.removeRecord(getBaseContext(), newContent);
            isFavorite = false;
        } else {
            favoriteButton.setNameView(R.string.hf_button_has_favorite);
            HFRecordManager.saveRecord(getBaseContext(), newContent);
            isFavorite = true;
            showFavoriteDialog();
        }
    }

    /**
     * The full-screen flag is ignored; the favorite label is refreshed from the stored records,
     * while isFavorite itself is set in bindSaleDetail, onFavoriteClick and onResume.
     */
    private void onFullScreenToggle(boolean isFullScreen) {
        updateFavoriteButton(content);
    }

    /**
     * The handler created here is reused by the location lookup and by the reload in onRestart, so
     * this must run before either of them.
     */
    private void requestSaleDetail(String contentId) {
        appBaseHandler = new AppBaseHandler(this);
        saleDetailProtocol = new GetSaleDetail(this, Config.getInstance());
        saleDetailProtocol.setContentId(contentId).execute(appBaseHandler);
    }

    private void updateFavoriteButton(GetSaleDetailData.Content content) {
        // Returns at once when the detail has not loaded yet.
        if (content == null) return;
        if (HFRecordManager.hasRecord(getBaseContext(), "favorite", content.getContentId())) {
            favoriteButton.setNameView(R.string.hf_button_has_favorite);
        } else {
            favoriteButton.setNameView(R.string.hf_button_favorite);
        }
    }

    /**
     * Both callers are reached only through listeners set in bindSaleDetail, so content is already
     * set when it is handed to the panel.
     */
    private void showLoginPopup() {
        loginPopup.showAtLocation(rootLayout, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
        loginAndOrderInfoLayout.checkLoginAndShowDetail(content);
    }

    private void showQrCodePopup(PayType payType, GetSaleDetailData.Content content) {
        // The hint text changes only when the seller name equals the R.string.tian_mao string; it
        // is never set back, so it stays for later openings on this page.
        if (content.getSeller().getName().equals(getString(R.string.tian_mao))) {
            qrCodeHintView.setText(R.string.shopping_by_alipay);
        }
        // The QR image loads asynchronously; the views below are made visible and the popup opened
        // straight away, with the progress bar showing until a bitmap arrives. On error the
        // listener does nothing, so the progress bar stays.
        ImageReq.load(ShopDetailActivityV2.this, payType.getQrCodeUrl(), new ForceCachedImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyerror) {
            }

            @Override
            public void onResponse(ForceCachedImageLoader.ImageContainer response, boolean hasExist) {
                // A response with no drawable leaves the progress bar running.
                if (response != null && response.getBitmapDrawable() != null) {
                    qrCodeImage.setImageDrawable(response.getBitmapDrawable());
                    qrCodeProgress.setVisibility(View.GONE);
                }
            }
        });
        qrCodeImage.setVisibility(View.VISIBLE);
        qrCodeImage.requestFocus();
        qrCodeHintView.setVisibility(View.VISIBLE);
        qrCodeProgress.setVisibility(View.VISIBLE);
        qrCodePopup.showAtLocation(rootLayout, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
    }

    private void showFavoriteDialog() {
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the dialog is skipped.
        if (isFinishing())
            return;
        new CustomDialog.Builder(this).setLayoutResId(R.layout.normal_view_dialog).setFocusDrawableResId(0).setCustomView(View.inflate(this, R.layout.view_dialog, null)).setMessage(getResources().getString(R.string.add_to_favorite_tips)).setPositiveButton(R.string.one_key_shopping, (dialog, which) -> onOneKeyShoppingConfirm(dialog, which))
                .setNegativeButton(R.string.continue_shopping, (dialog, which) -> onContinueShoppingClick(dialog, which)).create().show();
    }

    // 获取地址
    private void updateLocation() {
        // The counter starts at 2 and is decremented before the check, so this method runs its
        // lookup at most twice: once from bindSaleDetail and once more after a LocationProtocol
        // result. Every later call returns at once, which stops a loop between updateLocation and
        // onProtocolSucceed when the location service keeps returning data without a city.
        if (--locationRetryCount < 0)
            return;
        // First source for the city; if it is empty, LocationData.getCity() is tried, and only
        // then the network lookup.
        String address = Wellenia.getInstance().getCityName();
        if (TextUtils.isEmpty(address)) {
            address = LocationData.getCity();
            if (TextUtils.isEmpty(address)) {
                if (locationProtocol == null) locationProtocol = new LocationProtocol(this);
                // The result comes back through onProtocolSucceed, which calls updateLocation again
                // only when the data is non-null. The address view keeps its layout text until a
                // city is found.
                locationProtocol.execute(appBaseHandler);
                return;
            }
        }
        // Shows whichever non-empty city was found first.
        providerToView.setText(address);
    }

    private void bindSaleDetail(GetSaleDetailData data) {
        // A null model or content leaves every view unbound, but onProtocolSucceed still hides the
        // progress layout afterwards.
        if (data == null)
            return;
        GetSaleDetailData.Content content = data.getContent();
        if (content == null)
            return;
        // Stored for the login popup, order detail and full-screen paths, which use the field
        // rather than a parameter.
        this.content = content;
        titleView.setText(content.getContentName());
        String priceNo = content.getPriceText();
        // A price text from the server takes precedence; otherwise the numeric price is formatted
        // with two decimals in the default locale, for example 12.5 becomes "12.50".
        if (TextUtils.isEmpty(priceNo)) {
            priceNoView.setText(String.format("%.2f", content.getPrice()));
        } else {
            priceNoView.setText(priceNo);
        }
        priceTypeView.setText("￥");
        float originalPrice = content.getOriginalPrice();
        // The struck-through reference price shows only when the original price is positive and
        // differs from the current price. Example: original 99, price 79 gives "￥99.00"; original
        // 79, price 79 keeps the layout's default visibility.
        if (originalPrice > 0 && 0 != originalPrice - content.getPrice()) {
            referenceLayout.setVisibility(View.VISIBLE);
            referencePriceView.setText(String.format("￥%.2f", originalPrice));
        }
        ChangePrice changePrice = content.getChangePrice();
        // The badge is shown only when the change-price object exists and is enabled.
        if (changePrice != null && changePrice.isEnabled()) {
            changePriceImage.setVisibility(View.VISIBLE);
            changePriceImage.setImageUrl(changePrice.getImageUrl());
        }

        // Assumes the seller is present; its name is put into the R.string.seller_fmt pattern.
        String provider = getString(R.string.seller_fmt, content.getSeller().getName());
        providerNameView.setText(provider);
        providerNoView.setText(content.getProviderNo());
        updateLocation(); // 先显示提供商，再请求地址，错误时重试

        String stock = getString(R.string.stock_fmt, content.getStock());
        stockView.setText(stock);

        String sales = getString(R.string.sales_fmt, content.getSalesCount());
        salesVolumeView.setText(sales);

        String other = content.getOtherInfo();
        if (!TextUtils.isEmpty(other) && AppUtils.isMainland()) { // 其他项内容目前只在大陆显示
            // Lines are split on newlines, lines naming stock or sales are dropped because those
            // already have their own views, and the rest are joined with tabs. Example: "Brand
            // A\nStock 10\nWeight 1kg" becomes "Brand A\tWeight 1kg". If every line is dropped,
            // the view is still shown with empty text.
            String items[] = other.split("\n");
            if (items.length > 0) {
                StringBuilder buf = new StringBuilder();
                // 去掉其他项里面的库存和销量
                for (String item : items) {
                    if (item.contains(getString(R.string.stock))) { // 去掉库存
                        continue;
                    }
                    if (item.contains(getString(R.string.sales))) { // 去掉销量
                        continue;
                    }
                    if (buf.length() > 0)
                        buf.append('\t');
                    buf.append(item);
                }
                other = buf.toString();
            }
            otherLayoutView.setVisibility(View.VISIBLE);
            otherLayoutView.setText(other);
        }

        // The promotion text starts with the one-key-shopping string and gets an amount-off or
        // discount suffix when the sale type equals the localized off or discount string. Any
        // other type gets no suffix. The icon is set only when a URL is present.
        PromotionSale 打折信息 = content.getPromotionSale();
        if (打折信息 != null) {
            String saleType = 打折信息.getSaleType();
            String 打折描述 = getString(R.string.one_key_shopping);
            String off = getString(R.string.off);
            String discount = getString(R.string.discount);
            if (off.equals(saleType)) {
                打折描述 += getString(R.string.off_fmt, 打折信息.getOffAmount());
            } else if (discount.equals(saleType)) {
                打折描述 += getString(R.string.discount_fmt, 打折信息.getDiscount());
            }
            String promotionIconImgUrl = 打折信息.getIconUrl();
            if (!TextUtils.isEmpty(promotionIconImgUrl)) {
                promotionIconImage.setImageUrl(promotionIconImgUrl);
            }
            preferentialInfoView.setText(打折描述);
            promotionLayout.setVisibility(View.VISIBLE);
        }

        // Both bounds stay 0 unless the content is time limited; the same pair is passed to
        // whichever pay buttons are shown.
        long startTime = 0;
        long endTime = 0;
        boolean isImport = content.isTimeLimited();
        if (isImport) {
            startTime = content.getStartTime();
            endTime = content.getEndTime();
        }
        // 显示支付二维码
        for (final PayType payType : content.getPayTypes()) {
            if (payType.getQrFlag() > 0) {
                qrPayButton.setVisibility(View.VISIBLE);
                qrPayButton.setTimeRange(startTime, endTime);
                qrPayButton.setOnClickListener(ctx -> onQrPayClick(payType, content, ctx));
            } else if (payType.getPayMode() == 0) {
                phonePayButton.setVisibility(View.VISIBLE);
                phonePayButton.setTimeRange(startTime, endTime);
                phonePayButton.setOnClickListener(ctx -> onPhonePayClick(ctx));
            }
        }

        //江苏移动支付，没有收藏
        if (Config.getInstance().getChannel() != ChannelEnum.CHANNEL_JSYD) {
            // Reloaded here so the label matches the store before the first click.
            isFavorite = HFRecordManager.hasRecord(getBaseContext(), "favorite", content.getContentId());
            favoriteButton.setNameView(isFavorite ? R.string.hf_button_has_favorite : R.string.hf_button_favorite);
            favoriteButton.setOnClickListener(ctx -> onFavoriteClick(content, ctx));
        }

        // 默认焦点
        leftLayout.requestFocus();
    }

    /**
     * Besides the null guards, the isFinishing check matters because finish sets previewView to
     * null.
     */
    private void bindPreview(GetSaleDetailData data) {
        if (data == null)
            return;
        GetSaleDetailData.Content content = data.getContent();
        if (content == null)
            return;
        if (isFinishing())
            return;
        TongJi.onEvent(getBaseContext(), "openDetailPage", content.getContentName(), content.getContentId());
        previewView.bindContent(content);
        // Full-screen changes send the favorite label back through onFullScreenToggle.
        previewView.setOnToggleFullScreenListener(isFullScreen -> onFullScreenToggle(isFullScreen));
    }

    @Override
    protected String getPageName2() {
        return "ShopDetailActivityV2";
    }

    /**
     * Each callback is dispatched by protocol type. After a detail response the progress layout is
     * hidden and the content shown even when binding returned early.
     */
    @Override
    public void onProtocolSucceed(IProtocol p) {
        if (p instanceof GetSaleDetail) {
            this.saleDetailData = (GetSaleDetailData) p.getModel();
            bindSaleDetail(saleDetailData);
            bindPreview(saleDetailData);
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else if (p instanceof LocationProtocol) {
            // Only a non-null location model triggers another updateLocation, whose counter limits
            // how often the lookup repeats.
            LocationData data = (LocationData) p.getModel();
            if (data != null) {
                updateLocation();
            }
        }
    }

    @Override
    public void finish() {
        // The request is cancelled and the preview paused after the platform finish; previewView
        // is cleared, so onDestroy skips pausing it again and bindPreview is kept off it by its
        // isFinishing check. The null checks also cover an early finish from onCreate, before any
        // view is bound.
        super.finish();
        if (saleDetailProtocol != null) {
            saleDetailProtocol.cancel();
            saleDetailProtocol = null;
        }
        if (previewView != null) {
            previewView.pauseMedia();
            previewView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page needs a "contentid" extra; without one it finishes before any layout is set.
        contentId = getIntent().getStringExtra("contentid");
        if (TextUtils.isEmpty(contentId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_shop_detail_v2);
        initViewsAndLoad(contentId);
        // The offline hint is only informational: the request has already been sent and will fail
        // through onHttpFailed.
        if (!NetUtils.isNetworkAvailable(this)) {
            OfflineHelper.showOfflineHintDialog(this);
        }
        // Created after the request is sent; onResume starts it and onPause ends it.
        openDetailEvent = new TongJi.LongEvent(getApplicationContext(), "openShopDetail");
        openTime = new Date();
    }

    @Override
    protected void onDestroy() {
        // Releases the handler and both protocols so no late callback reaches this activity; the
        // preview is paused only if finish has not already cleared it.
        super.onDestroy();
        if (appBaseHandler != null) {
            appBaseHandler.release();
        }
        if (saleDetailProtocol != null) {
            saleDetailProtocol.release();
            saleDetailProtocol = null;
        }
        if (locationProtocol != null) {
            locationProtocol.release();
            locationProtocol = null;
        }
        if (previewView != null) {
            previewView.pauseMedia();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 视频分析日志
        if (saleDetailData != null && saleDetailData.getContent() != null) {
            ContentBase c = saleDetailData.getContent();
            openDetailEvent.addProp("c_id", c.getContentName() + "_" + c.getContentId());
        }
        openDetailEvent.end();

        Date closeTime = new Date();
        // Reports the span from page creation to this pause to BylReport.
        BylReport.addEvent("视频播放", openTime, closeTime, "统计视频播放事件");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the timed event ended in onPause, then re-reads the favorite record to pick up
        // changes made while the page was hidden.
        openDetailEvent.start();
        if (saleDetailData != null && favoriteButton != null && Config.getInstance().getChannel() != ChannelEnum.CHANNEL_JSYD) {
            ContentBase c = saleDetailData.getContent();
            isFavorite = HFRecordManager.hasRecord(getBaseContext(), "favorite", c.getContentId());
            favoriteButton.setNameView(isFavorite ? R.string.hf_button_has_favorite : R.string.hf_button_favorite);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The request is cancelled but the protocol object is kept, so onRestart can tell that a
        // request existed and send it again.
        if (saleDetailProtocol != null) {
            saleDetailProtocol.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The detail request is sent again when the page returns while it is still loading.
        if (saleDetailProtocol != null && progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            saleDetailProtocol.release();
            saleDetailProtocol = new GetSaleDetail(this, Config.getInstance());
            saleDetailProtocol.setContentId(contentId).execute(appBaseHandler);
        }
    }

    @Override
    public void onHttpFailed(IProtocol p) {
        // Network failures take the same path as protocol failures.
        onProtocolFailed(p);
    }

    @Override
    public void onProtocolFailed(IProtocol p) {
        IModel m = p.getModel();
        if (m instanceof ModelBase) {
            ModelBase mb = (ModelBase) m;
            // Only these two model codes close this page and open RecommendActivity; any other
            // failure leaves the progress layout showing.
            if (mb.getCode() == 1601 || mb.getCode() == 1602) {
                finish();
                startActivity(new Intent(this, RecommendActivity.class));
            }
        }
    }
}
