/*
 * Drives an order-confirmation form for a sale item. setupWithDetailData stores the price,
 * purchase cap and promotion, then shows the totals. showOrderInfo asks the
 * LoginAndOrderInfoLayout for user info; the reply comes back through onUserInfo and fills a
 * ViewPager of address cards. The reduce and add buttons keep the quantity between 1 and maxCount
 * and recompute the totals. Commit sends an AddUserOrder for the address on the current page. The
 * handler then either swaps to the result panel or shows a message and closes.
 * setLoginAndOrderInfoView and both listener setters must be called before showOrderInfo or any
 * button press.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.protocol.AddUserOrder;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.PersonalActivity;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.utils.LoginInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderInfoView extends FrameLayout {

    private TextView goodsNameTextView;
    private TextView priceTextView;
    private TextView originalPriceTextView;
    private TextView numberTextView;
    private TextView discountTextView;
    private TextView totalPayTextView;
    private TextView totalTextView;
    private Button reduceButton;
    private Button addButton;

    private ImageView arrowLeftImageView;
    private ImageView arrowRightImageView;

    private ViewPager addressViewPager;
    private Button commitButton;


    private LinearLayout resultLayout;
    private LinearLayout infoLayout;
    private TextView resultTextView;
    private Button knowButton;

    private LoginAndOrderInfoLayout loginAndOrderInfoLayout;
    private LoginAndOrderInfoLayout.OnCloseListener closeListener;
    private LoginAndOrderInfoLayout.OnConfirmBuyClickListener confirmBuyListener;

    private GetContentListData.Content.PromotionSale promotionSale;

    /**
     * Null when the user has no saved addresses. When the list is non-empty, the pager holds one
     * more page than it does: a trailing add-address card.
     */
    private List<UserInfoData.DeliverToList> addressList;
    /**
     * count starts at 1 and changeCount keeps it within 1..maxCount. addressCount mirrors the
     * pager's page count and drives the arrow images.
     */
    private int count = 1;
    private int maxCount = 1;
    private float price;
    private int addressCount = 1;

    private GetSaleDetailData.Content saleDetail;

    /**
     * The handler reacts only to AddUserOrder responses and ignores other protocol types. A
     * network failure and a protocol failure show different messages, but both close the form.
     */
    private AppBaseHandler handler = new AppBaseHandler(new IAppBaseCallback() {
        @Override
        public void onProtocolSucceed(IProtocol protocol) {

            // Only a status of 0 switches to the success panel; other statuses show a failure
            // message and close the dialog.
            if ((protocol instanceof AddUserOrder)) {
                AddUserOrder addUserOrder = (AddUserOrder) protocol;
                ModelBase modelBase = (ModelBase) addUserOrder.getModel();
                int status = modelBase.getCode();
                if (status == 0) {
                    showOrderSuccess();
                } else {
                    Toast.makeText(getContext(), R.string.post_order_failed, Toast.LENGTH_SHORT).show();
                    closeListener.onClose();
                }
            }

        }

        @Override
        public void onHttpFailed(IProtocol protocol) {
            if (protocol instanceof AddUserOrder) {
                Toast.makeText(getContext(), R.string.post_order_failed_with_network, Toast.LENGTH_SHORT).show();
                closeListener.onClose();
            }
        }

        @Override
        public void onProtocolFailed(IProtocol protocol) {

            if (protocol instanceof AddUserOrder) {
                Toast.makeText(getContext(), R.string.post_order_failed, Toast.LENGTH_SHORT).show();
                closeListener.onClose();
            }
        }
    });


    public OrderInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void close() {
        closeListener.onClose();
    }

    /**
     * The view id picks the direction, and a press at a bound leaves count as is. With maxCount 3
     * and count 3, "add" keeps 3. The totals are recomputed on every press, even when count did
     * not change.
     */
    private void changeCount(int id) {

        if (id == R.id.order_info_number_reduce_button) {
            if (count > 1)
                numberTextView.setText(String.valueOf(--count));
        } else if (id == R.id.order_info_number_add_button) {
            if (count < maxCount)
                numberTextView.setText(String.valueOf(++count));
        }

        updatePrice(price, count, promotionSale);

    }


    private void initViews(Context context) {


        inflate(context, R.layout.view_order_info, this);

        goodsNameTextView = findViewById(R.id.order_info_goods_name_auto_split_tv);
        priceTextView = findViewById(R.id.order_info_price_tv);
        originalPriceTextView = findViewById(R.id.order_info_original_price_tv);
        numberTextView = findViewById(R.id.order_info_number_tv);
        discountTextView = findViewById(R.id.order_info_discount_tv);
        totalPayTextView = findViewById(R.id.order_info_total_pay_tv);
        totalTextView = findViewById(R.id.order_info_total_tv);

        // Both quantity buttons share this listener, and changeCount tells them apart by view id.
        View.OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(v.getId());
            }
        };
        reduceButton = findViewById(R.id.order_info_number_reduce_button);
        reduceButton.setOnClickListener(onClickListener);
        addButton = findViewById(R.id.order_info_number_add_button);
        addButton.setOnClickListener(onClickListener);

        arrowLeftImageView = findViewById(R.id.order_info_address_arrow_left_imgv);
        arrowRightImageView = findViewById(R.id.order_info_address_arrow_right_imgv);

        addressViewPager = findViewById(R.id.order_info_total_pay_view_pager);
        addressViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Arrow images follow the page position. With addressCount 3: page 0 gives left
                // normal and right selected, page 1 gives both selected, and page 2 gives left
                // selected and right normal. With a single page, position 0 matches no branch and
                // the arrows stay as they are.
                int rightId = R.drawable.address_arrow_right_selected;
                if (position == 0 && addressCount > 1) {

                    arrowLeftImageView.setImageResource(R.drawable.address_arrow_left_normal);
                    arrowRightImageView.setImageResource(rightId);
                } else if (position != 0 && position != addressCount - 1) {

                    arrowLeftImageView.setImageResource(R.drawable.address_arrow_left_selected);
                    arrowRightImageView.setImageResource(rightId);
                } else if (position != 0 && position == addressCount - 1) {

                    arrowLeftImageView.setImageResource(R.drawable.address_arrow_left_selected);
                    rightId = R.drawable.address_arrow_right_normal;
                    arrowRightImageView.setImageResource(rightId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        commitButton = findViewById(R.id.order_info_commit_btn);

        commitButton.setOnClickListener(this::onCommitClick);


        infoLayout = findViewById(R.id.order_info_linLay);
        resultLayout = findViewById(R.id.order_info_result_linLay);
        resultTextView = findViewById(R.id.order_info_result_tv);
        knowButton = findViewById(R.id.order_info_know_btn);
        knowButton.setOnClickListener(this::onKnowClick);

    }

    private void onKnowClick(View view) {
        close();
    }

    /**
     * Without sale details nothing is sent. Once details exist, the confirm-buy listener is
     * notified after submitSelectedAddress, even if that call only showed a tip and sent no order.
     */
    private void onCommitClick(View view) {
        if (saleDetail == null) {
            Toast.makeText(getContext(), R.string.get_product_info_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        submitSelectedAddress();

        confirmBuyListener.onConfirmBuyClick();

    }


    private void onLoginClick(View v) {
        goToPersonal();
    }

    private void onAddAddressClick(View v) {
        goToPersonal();
    }


    /**
     * D-pad down from either quantity button, and up from commit, lead to the card's add button.
     * When getFocusId returns -1, these links fall back to the default focus search.
     */
    private void setNextFocus(final OrderAddressInfoView orderAddressInfoView) {

        reduceButton.setNextFocusDownId(orderAddressInfoView.getFocusId());
        addButton.setNextFocusDownId(orderAddressInfoView.getFocusId());
        commitButton.setNextFocusUpId(orderAddressInfoView.getFocusId());

    }

    /**
     * When the user is not logged in, the pager is left as it was.
     */
    private void onUserInfo(boolean isLogined, UserInfoData data) {

        if (isLogined) {

            populateAddresses(data);
        }


    }

    /**
     * Pages are prebuilt views. instantiateItem adds the stored view and returns it as its own
     * key, which is why isViewFromObject compares by identity. destroyItem removes the view from
     * the container but keeps it in the list for reuse.
     */
    private static class AddressViewAdapter extends PagerAdapter {
        private List<View> views;

        public AddressViewAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(views.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }
    }

    /**
     * With no addresses, the pager gets a single phone card whose click opens the personal center,
     * and focus links point at it. Otherwise it gets one address card per entry plus a trailing
     * add card. selected ends as the last default entry's index, or 0 if none is default. For
     * example, two addresses with the second as default give 3 pages, selected 1 and addressCount
     * 3.
     */
    private void populateAddresses(UserInfoData data) {

        addressList = data == null ? null : data.getDeliverToList();

        List<View> views = new ArrayList<>();
        int selected = 0;
        if (addressList == null || addressList.isEmpty()) {

            OrderAddressInfoView address = new OrderAddressInfoView(getContext());

            String phone = data == null ? "" : data.getPhone();


            address.setPhoneNumber(phone);
            address.setOnAddressLayoutClickListener(this::onLoginClick);
            address.showPhone();

            setNextFocus(address);

            views.add(address);
        } else {
            for (int i = 0; i < addressList.size(); i++) {

                UserInfoData.DeliverToList deliverToList = addressList.get(i);

                OrderAddressInfoView address = new OrderAddressInfoView(getContext());
                address.setupWithDeliverToList(deliverToList);
                address.showAddress();
                views.add(address);

                if (deliverToList.isDefault())
                    selected = i;
            }

            OrderAddressInfoView address = new OrderAddressInfoView(getContext());
            address.setOnAddressLayoutClickListener(this::onAddAddressClick);
            address.showEdit();
            views.add(address);

        }

        AddressViewAdapter addressViewAdapter = new AddressViewAdapter(views);
        addressViewPager.setAdapter(addressViewAdapter);
        addressCount = views.size();
        // Sets the right arrow for the initial state whenever there is more than one page to
        // reach.
        if (addressCount > 1) {

            arrowRightImageView.setImageResource(R.drawable.address_arrow_right_selected);

        }

        addressViewPager.setCurrentItem(selected);

    }


    /**
     * 计算总价
     * 实际价格：单价 * 数量 - 折扣
     */
    private void updatePrice(float price, int count, GetContentListData.Content.PromotionSale promotionSale) {
        float discount = 0;

        // The sale type is matched against localized strings. The "off" type subtracts a fixed
        // amount. The "discount" type is a rate out of 10: price 20, count 2 and rate 8 give a
        // discount of 20*2*2/10 = 8 and a total of 32. A non-numeric amount makes Float.parseFloat
        // throw NumberFormatException.
        if (promotionSale != null) {
            String type = promotionSale.getSaleType();
            String off = getContext().getString(R.string.off);
            String discountUnit = getContext().getString(R.string.discount);
            if (off.equals(type)) {
                discount = Float.parseFloat(promotionSale.getOffAmount());
            } else if (discountUnit.equals(type)) {
                float item = Float.parseFloat(promotionSale.getDiscount());
                discount = price * count * (10 - item) / 10;
            }
        }

        discountTextView.setText(String.format(Locale.getDefault(), "-\uffe5%.2f", discount));
        // A fixed discount larger than the subtotal shows a total of 0, while the discount line
        // still shows the full amount. For example, price 20, count 2 and 50 off display 0.
        float totalPay = price * count - discount;
        totalPayTextView.setText(String.format(Locale.getDefault(), "\uffe5%.2f", totalPay < 0 ? 0 : totalPay));
        // This line reads the count field rather than the parameter; both callers pass the field,
        // so the two are equal.
        totalTextView.setText(getContext().getString(R.string.order_count_pay, this.count));
    }

    /**
     * 提交订单
     */
    private void submitOrder(UserInfoData.DeliverToList deliverToList) {
        // Returns silently when either input is null. The user phone comes from the stored login,
        // and the address fields come from the chosen entry. The outcome arrives through handler.
        if (saleDetail == null || deliverToList == null)
            return;

        new AddUserOrder(getContext(), Config.getInstance())
                .setContentId(saleDetail.getContentId())
                .setCount(String.valueOf(count))
                .setUserPhone(LoginInfoUtil.getLoginPhoneNumber(getContext()))
                .setProvince(deliverToList.getProvince())
                .setArea(deliverToList.getArea())
                .setCity(deliverToList.getCity())
                .setStreet(deliverToList.getStreet())
                .setPostcode(deliverToList.getPostcode())
                .setRecipient(deliverToList.getRecipient())
                .setPhone(deliverToList.getPhone())
                .execute(handler);
    }


    private void showOrderSuccess() {

        // The result text is replaced by the description of a fixed content id from the cached ads
        // data. If that data or the description is missing, the layout's default text stays.
        String contentId = "62";
        GetADsData getADsData = (GetADsData) DataManager.getInstance().get(GetADsData.class.getName());
        if (getADsData != null) {
            GetADsData.Content content = getADsData.getContentById(contentId);

            if (content != null && !TextUtils.isEmpty(content.getDescription()))
                resultTextView.setText(content.getDescription());

        }

        infoLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        // Focus moves to the acknowledge button so the D-pad lands on the only action in the
        // result panel.
        knowButton.requestFocus();

    }

    /**
     * 提交选择地址到服务器
     */
    private void submitSelectedAddress() {
        // A null list means the phone-only card is shown, so there is no address to send. An index
        // equal to the list size is the trailing add card; with two addresses, page 2 shows the
        // choose-address tip.
        if (addressList == null) {
            Toast.makeText(getContext(), R.string.empty_address_tips, Toast.LENGTH_SHORT).show();
        } else {
            int index = addressViewPager.getCurrentItem();

            if (index >= addressList.size()) {
                Toast.makeText(getContext(), R.string.choose_address_tips, Toast.LENGTH_SHORT).show();
            } else {
                // 提交服务器
                submitOrder(addressList.get(index));

            }
        }
    }

    /**
     * 关闭窗口并打开个人中心
     */
    private void goToPersonal() {
        // The form is closed before the personal center activity starts.
        close();
        Intent intent = new Intent(getContext(), PersonalActivity.class);
        getContext().startActivity(intent);
    }


    public void setLoginAndOrderInfoView(LoginAndOrderInfoLayout loginAndOrderInfoLayout) {
        this.loginAndOrderInfoLayout = loginAndOrderInfoLayout;
        // onUserInfo is registered here, so this call must come before showOrderInfo.
        this.loginAndOrderInfoLayout.setOnUserInfoListener(this::onUserInfo);
    }

    public void setOnCloseListenerListener(LoginAndOrderInfoLayout.OnCloseListener closeListener) {
        this.closeListener = closeListener;

    }

    public void setOnConfirmBuyClickListener(LoginAndOrderInfoLayout.OnConfirmBuyClickListener confirmBuyListener) {
        this.confirmBuyListener = confirmBuyListener;
    }


    /**
     * 显示抢购详情
     *
     * @param content 详情数据
     */
    public void setupWithDetailData(GetSaleDetailData.Content content) {
        // A null content is ignored. The current count is kept rather than reset to 1.
        if (content == null)
            return;

        saleDetail = content;
        maxCount = content.getMaxCount();
        price = content.getPrice();

        price = content.getPrice();
        goodsNameTextView.setText(content.getContentName());
        priceTextView.setText(String.format(Locale.getDefault(), "\uffe5%.2f", price));
        originalPriceTextView.setText(String.format(Locale.getDefault(), "\uffe5%.2f", content.getOriginalPrice()));
        promotionSale = content.getPromotionSale();
        updatePrice(price, count, promotionSale);
    }

    public void showOrderInfo() {
        // User info comes back through onUserInfo. The form is reset to the info panel, shown, and
        // focus is placed on the reduce button.
        loginAndOrderInfoLayout.loadUserInfo(LoginInfoUtil.getLoginPhoneNumber(getContext()));

        resultLayout.setVisibility(GONE);
        infoLayout.setVisibility(VISIBLE);


        setVisibility(VISIBLE);
        reduceButton.requestFocus();
    }


}
